/*
 * Draws a touch trail as a tapering line through a ring buffer of recent points, and tests points
 * for hits against its newest part. Callers set a target with setFuture, then call step to write
 * that target into the buffer as the new head, record how far it moved and request a redraw.
 * onDraw then strokes segments from the head back to the oldest point. The finishing countdown is
 * reset by setFuture and decremented by step, and it drives the head dot, finished and distanceTo.
 */
package com.ralrinor.antkiller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.widget.ImageView;

public class Sword extends ImageView {
	public static int SWORD_LENGTH=15;
	public static int SWORD_WIDTH=10;
	private PointF[] points;
	private Paint[] paints;
	private Paint[] shadowPaints;
	public float minLen;

    private int offset;
    private PointF future;
    private int finishing;
    public boolean swing;
    public int lastHitHuge;


	public Sword(Context context,float argX, float argY, float argMinLen) {
		super(context);
		points=new PointF[SWORD_LENGTH];
		paints=new Paint[SWORD_LENGTH];
		shadowPaints=new Paint[SWORD_LENGTH];
		offset=0;

        minLen=argMinLen;
        swing=false;
        lastHitHuge=10;

		// iw is the width lost per segment: with 10 and 15 it is about 0.667, so paint 0 is 10
		// wide and paint 14 about 0.67, with shadows twice as wide.
		float iw=(float)SWORD_WIDTH/SWORD_LENGTH;
		
		for (int i=0;i<SWORD_LENGTH;i++) {
			points[i]=new PointF(argX,argY);

			paints[i]=new Paint();
			paints[i].setColor(Color.WHITE);
			paints[i].setStrokeWidth(SWORD_WIDTH-i*iw);

			shadowPaints[i]= new Paint();
			shadowPaints[i].setColor(0xFF350304);
			shadowPaints[i].setStrokeWidth(2*(SWORD_WIDTH-i*iw));

		}

        future=new PointF(argX,argY);
        // Starting below SWORD_LENGTH-1 means distanceTo reports no hit until setFuture has been
        // called.
        finishing=10;
	}

    void setFuture(float argX, float argY) {
        future.x=argX;
        future.y=argY;
        finishing=SWORD_LENGTH;
    }

    /**
     * Takes the largest distance from the head to the next three older points, so one short last
     * move does not hide a longer recent stroke.
     */
    float getLengthOfSwing() {
        float retVal;
        retVal=0;
        // retVal = Distance from offset point of sword to farthest of the next 3 points
        int end;
        for (int i=1;i<4;i++) {
            end=(offset+i)%SWORD_LENGTH;
            retVal=Math.max(retVal,(float)distance(points[offset],points[end]));
        }
        return retVal;
    }

	void step() {
		int oldOffset=offset;
		// Moving offset back one slot makes the new head overwrite the oldest point; for example,
		// offset 0 becomes 14. Walking forward from offset therefore goes from newest to oldest.
		offset=(offset+SWORD_LENGTH-1)%SWORD_LENGTH;
        points[offset].x=future.x;
        points[offset].y=future.y;
        finishing--;
        // A swing is a head move of more than minLen since the previous step.
        swing=(distance(points[offset],points[oldOffset])>minLen);
        lastHitHuge++;
        // lastHitHuge rises by 1 each step, and by 11 when the move exceeds twice minLen.
        if (distance(points[offset],points[oldOffset])>2*minLen)
            lastHitHuge+=10;
		postInvalidate();
	}

    public boolean finished() {
        return finishing<0;
    }

	@Override protected void onDraw(Canvas canvas) {
        // After setFuture, finishing is 15 and drops each step, so the head dot shrinks with it,
        // down to a radius of at least 1.
        if (finishing>0) {
            float iw=(float)SWORD_WIDTH/SWORD_LENGTH;
            float maxsize=Math.max(1,finishing*iw);
            canvas.drawCircle(points[offset].x, points[offset].y, maxsize, shadowPaints[0]);
            canvas.drawCircle(points[offset].x, points[offset].y, maxsize/2, paints[0]);
        }
		for (int i=0;i<SWORD_LENGTH-1;i++) {
			int start=(offset+i)%SWORD_LENGTH;
			int end=(offset+i+1)%SWORD_LENGTH;

			// The shadow is drawn first at double width, so the white stroke shows on top of it.
			canvas.drawLine(points[start].x, points[start].y, points[end].x, points[end].y, shadowPaints[i]);
			canvas.drawLine(points[start].x, points[start].y, points[end].x, points[end].y, paints[i]);			
		}
	}


    double length_squared(PointF v, PointF w)
    {
        float x=(w.x-v.x);
        float y=(w.y-v.y);
        return (x*x+y*y);
    }

    double distance(PointF v, PointF w)
    {
        return Math.sqrt(length_squared(v, w));
    }

    double dot(PointF v, PointF w, PointF p) {
        float x1=p.x-v.x;
        float x2=w.x-v.x;
        float y1=p.y-v.y;
        float y2=w.y-v.y;
        return x1*x2+y1*y2;
    }

    double minimum_distance(PointF v, PointF w, PointF p)
    {
        // Return minimum distance between line segment vw and point p
        double l2 = length_squared(v, w);
        double t;
        if (l2 == 0.0)
            return distance(p, v);   // v == w case
        // Consider the line extending the segment, parameterized as v + t (w - v).
        // We find projection of point p onto the line.
        // It falls where t = [(p-v) . (w-v)] / |w-v|^2
        t = dot(v, w, p) / l2;
        if (t < 0.0)
            return distance(p, v);       // Beyond the 'v' end of the segment
        else
            if (t > 1.0)
                return distance(p, w);  // Beyond the 'w' end of the segment
            else {
                // Projection falls on the segment
                PointF projection = new PointF((float)(v.x + t * (w.x - v.x)),(float)(v.y + t * (w.y - v.y)));
                return distance(p, projection);
            }
    }


    public float distanceTo(float x,float y) {
        float retVal;
        // Hits count only while finishing is 14 or 15, the first step after setFuture; otherwise
        // 10000 acts as "too far".
        if (finishing<SWORD_LENGTH-1)
            retVal=10000;
        else {
            retVal=10000;
            int start,end;
            // Only the newest 7 segments, from the head back, are tested.
            for (int i=0;i<SWORD_LENGTH/2;i++) {
                start=(offset+i)%SWORD_LENGTH;
                end=(offset+i+1)%SWORD_LENGTH;
                retVal=Math.min(retVal,(float)minimum_distance(points[start],points[end],new PointF(x,y)));

            }
        }
        return retVal;
    }
}

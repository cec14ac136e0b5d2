package dorlevio.com.perfectiq;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CustomBar extends View {

    private static final String TAG = "CustomBar";
    private Context mContext;
    private Paint paint;
    private RectF rectF;
    private float theDistance;
    private String hexadecimalColor;
    private float xPos;
    private float parentWidth;
    private float parentHeight;

    public CustomBar(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        this.mContext = mContext;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.rectF = new RectF();
        this.xPos = 0;

        TypedArray styledAttributes = mContext.obtainStyledAttributes(attrs, R.styleable.CustomBar, 0, 0);
        try {
            // Reads the first CustomBar attribute as the start offset. The finally block recycles
            // the TypedArray even if reading throws.
            xPos = styledAttributes.getDimension(0, 0);
        } finally {
            styledAttributes.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        parentHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        dynamicDraw();
        canvas.drawRect(rectF, paint);
        // Reset clears the color set in dynamicDraw, which sets it again on every draw, and the
        // anti-alias flag set in the constructor, which is set again here.
        paint.reset();
        paint.setAntiAlias(true);
    }

    public void dynamicDraw() {
        // setHexadecimalColor must supply a string Color.parseColor accepts, such as "#RRGGBB",
        // before the first draw, or onDraw throws.
        paint.setColor(Color.parseColor(this.getHexadecimalColor()));
        paint.setStrokeWidth(0);

        // theDistance is the right edge in pixels, not a width, and the bottom is fixed at 10
        // pixels. xPos is the left edge; the top is 0.
        rectF.set(xPos, 0, getTheDistance(), 10);
    }

    public float getTheDistance() {
        return theDistance;
    }

    public void setTheDistance(float theDistance) {
        this.theDistance = theDistance;
    }

    public String getHexadecimalColor() {
        return hexadecimalColor;
    }

    public void setHexadecimalColor(String hexadecimalColor) {
        this.hexadecimalColor = hexadecimalColor;
    }

    public float getxPos() {
        return xPos;
    }

    public void setxPos(float xPos) {
        this.xPos = xPos;
    }
}

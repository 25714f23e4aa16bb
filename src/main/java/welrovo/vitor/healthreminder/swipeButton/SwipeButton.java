package welrovo.vitor.healthreminder.swipeButton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import welrovo.vitor.healthreminder.R;

/**
 * A bar that shows its text over a square handle at its left end. Dragging the handle all the way
 * to the right end calls onStateChange(true); a shorter drag springs back and calls nothing.
 */
public class SwipeButton extends AppCompatTextView
{

    private final Paint paintPega = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnStateChangeListener onStateChangeListener;
    private float inicioX;
    private float deslocamento;

    public SwipeButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paintPega.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener)
    {
        this.onStateChangeListener = onStateChangeListener;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The handle is drawn first, so the text stays readable on top of it.
        canvas.drawRect(deslocamento, 0, deslocamento + getHeight(), getHeight(), paintPega);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float fim = getWidth() - getHeight();
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the handle starts a drag.
                if (event.getX() > getHeight())
                    {return false;}
                inicioX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                deslocamento = Math.max(0, Math.min(fim, event.getX() - inicioX));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean chegouAoFim = event.getActionMasked() == MotionEvent.ACTION_UP && deslocamento >= fim;
                deslocamento = 0;
                invalidate();
                if (chegouAoFim && onStateChangeListener != null)
                    {onStateChangeListener.onStateChange(true);}
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

}

package com.privorix.mzj.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its drawable centre-cropped into a circle (avatars, round badge dots).
 */
public class CircleImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    // The drawable and content size the shader was built for; rebuilt when either changes.
    private Drawable shaded;
    private int shadedW, shadedH;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void invalidateDrawable(Drawable dr) {
        // The drawable changed its content (state, level, animation frame): draw it afresh.
        shaded = null;
        super.invalidateDrawable(dr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d == null || w <= 0 || h <= 0) {
            return;
        }
        if (d != shaded || w != shadedW || h != shadedH) {
            Bitmap b = toBitmap(d, w, h);
            float scale = Math.max((float) w / b.getWidth(), (float) h / b.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate(getPaddingLeft() + (w - b.getWidth() * scale) / 2, getPaddingTop() + (h - b.getHeight() * scale) / 2);
            BitmapShader shader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            shaded = d;
            shadedW = w;
            shadedH = h;
        }
        canvas.drawCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f, paint);
    }

    /**
     * The bitmap of a BitmapDrawable, or the drawable rendered at its intrinsic size (the view's
     * size if it has none, like a colour).
     */
    private static Bitmap toBitmap(Drawable d, int w, int h) {
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            return ((BitmapDrawable) d).getBitmap();
        }
        int bw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : w;
        int bh = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : h;
        Bitmap b = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Rect bounds = d.copyBounds();
        d.setBounds(0, 0, bw, bh);
        d.draw(new Canvas(b));
        d.setBounds(bounds);
        return b;
    }
}

package com.evvirio.paradigm.helper.ui.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ResizableImageViewH extends ImageView {


    public ResizableImageViewH(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if(d!=null){
            // Width is derived from the measured height and the drawable's intrinsic size
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            // Computes width as height × intrinsicWidth / intrinsicHeight, rounded up; a 200×100
            // drawable at height 300 gives width 600. A drawable with no intrinsic height, reported
            // as 0 or -1, gives an unusable width.
            setMeasuredDimension((int) (Math.ceil(height*(float)d.getIntrinsicWidth()/d.getIntrinsicHeight())),height); }
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

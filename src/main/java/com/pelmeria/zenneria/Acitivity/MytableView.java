/*
 * Custom view that draws a table icon at an offset, stretched to a set size, with the table name
 * and a "Group:" label roughly centred over it. init loads three bitmaps, taking each from the
 * posimage folder on external storage when the file exists and otherwise from drawable resources,
 * and then picks one by status. SetStatus swaps the bitmap, and SetWH and SetXY set the size and
 * offset. Each of these calls invalidate so onDraw repaints. SetWH should be called before
 * drawing, since the size starts at 0 and onDraw targets a rectangle of that size.
 */
package com.pelmeria.zenneria.Acitivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.pelmeria.zenneria.R;
import com.pelmeria.util.imgBitmap;

import java.io.File;

public class MytableView extends View {

    private static final String TAG = "MytableView";

    private static final String ALBUM_PATH = Environment
            .getExternalStorageDirectory() + "/posimage/";


    public Bitmap bmpNormal = null;
    public Bitmap bmpDisable = null;
    public Bitmap bmpChecked = null;

    public Bitmap mBitmap = null;

    Matrix matrix = new Matrix();

    /**
     * Status 1 shows the bitmap loaded from table_pressed, and status 2 the one from
     * table_choosed; any other value leaves the current bitmap unchanged.
     */
    int status = 0;//0:normal ;1:checked ;2:disabled

    int x0, y0, screenWidth, screenHeight;

    String tablename = "";
    String groupno = "0";

    public MytableView(Context context, int statu) {
        super(context);
        status = statu;
        init();
    }

    public MytableView(Context context, AttributeSet attrs, int statu) {
        super(context, attrs);
        status = statu;
        init();
    }


    /**
     * A file in the external folder takes priority over the resource. The which argument only
     * chooses the fallback resource: 2 gives table_pressed, 3 gives table_choosed, and 1 or any
     * other value gives table.
     */
    public synchronized Bitmap getBitMap(Context c, Object filename, int which) {
        Bitmap bitmap = null;
        String filepath = ALBUM_PATH + filename;
        Log.i("----getBitMap----", "-----filepath--" + filepath);

        File file = new File(filepath);

        if (file.exists()) {
            bitmap = imgBitmap.decodeFile(file, 1024, 1024);

            return bitmap;
        } else {
            switch (which) {

                case 1:
                    bitmap = BitmapFactory.decodeResource(c.getResources(),
                            R.drawable.table);
                    break;

                case 2:
                    bitmap = BitmapFactory.decodeResource(c.getResources(),
                            R.drawable.table_pressed);
                    break;

                case 3:
                    bitmap = BitmapFactory.decodeResource(c.getResources(),
                            R.drawable.table_choosed);
                    break;

                default:
                    bitmap = BitmapFactory.decodeResource(c.getResources(),
                            R.drawable.table);
                    break;
            }
        }
        return bitmap;
    }


    private void init() {
        matrix = new Matrix();

        x0 = 0;
        y0 = 0;
        bmpNormal = getBitMap(getContext(), "table.png", 1);
        bmpChecked = getBitMap(getContext(), "table_pressed.png", 2);
        bmpDisable = getBitMap(getContext(), "table_choosed.png", 3);

        if (status == 0) {
            mBitmap = bmpNormal;
        }

        if (status == 1) {
            mBitmap = bmpChecked;
        }

        if (status == 2) {
            mBitmap = bmpDisable;
        }
    }

    public void SetTableName(String name,String group) {
        tablename = name;
        groupno = group;
    }

    public void SetWH(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        // Only the bitmap shown at that moment is rescaled. The other two stay at their loaded
        // size, which is fine because onDraw stretches whichever bitmap it has into the target
        // rectangle anyway.
        mBitmap = zoomBitmap(mBitmap, w, h);
        invalidate();
    }

    public void SetXY(int x, int y) {
        Log.i("==========", x + ":" + y);
        x0 = x;
        y0 = y;

        invalidate();
    }

    public void SetStatus(int statu) {
        Log.i("MytableView", "SetStatus::" + statu);
        status = statu;
        if (status == 0) {
            mBitmap = bmpNormal;
        }

        if (status == 1) {
            mBitmap = bmpChecked;
        }

        if (status == 2) {
            mBitmap = bmpDisable;
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            RectF dst1 = new RectF(x0, y0, x0 + screenWidth, y0 + screenHeight);
            Paint p = new Paint();

            canvas.drawBitmap(mBitmap, null, dst1, p);

            p.setTextSize(16);
            p.setSubpixelText(true);
            p.setAntiAlias(true);

            // Centring assumes about 12 px per character. For example, a width of 120 with name
            // "T12" gives (120-36)/2 = 42, and "Group:0" gives (120-84)/2 = 18.
            int spos = (screenWidth-tablename.length()*12)/2;
            int spos1 = (screenWidth-("Group:"+groupno).length()*12)/2;

            if(spos<=0){
                spos = 0;
            }
            // The baselines sit 5 px above and 13 px below the vertical middle, stacking the name
            // over the group line.
            canvas.drawText(tablename, spos + x0,
                    screenHeight / 2 - 5+y0,
                    p);

            //显示组别
            canvas.drawText("Group:"+groupno, spos1 + x0,
                    screenHeight / 2 + 13+y0,
                    p);
        }
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept. For example, a 200x100 bitmap
     * zoomed to 100x100 uses factors 0.5 and 1.0.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) width / w);
        float scaleHeight = ((float) height / h);
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        return newbmp;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and reports the set size plus a 20 px and 50 px
        // margin.
        setMeasuredDimension(screenWidth + 20, screenHeight + 50);
    }
}

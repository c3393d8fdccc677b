/*
 * Shows restaurant tables as a grid of image tiles and lets a tap change or act on a table's
 * state. Each row is a map of strings keyed itemStatus, itemName, itemGroupNo, itemDeviceId and
 * click_opentable. The three tile bitmaps are decoded once in the constructor, and getView picks
 * one per row through getImageResourceId. A tap on status 2 opens the menu for the table's group,
 * and a tap on status 0 or 1 either asks MainActivity to open the table or flips the status in the
 * row map and redraws the grid. The context must be a MainActivity, because every tap casts it to
 * one.
 */
package com.pelmeria.zenneria.Acitivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.pelmeria.util.imgBitmap;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableGridViewAdapter extends BaseAdapter {


    private static final String TAG = "TableGridViewAdapter";
    private List<HashMap<String, String>> list;
    private Context context;
    private boolean fix_cost;

    /**
     * Built once when the class loads; a file here with the same name as a tile image replaces the
     * bundled drawable.
     */
    private final static String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/posimage/";

    /**
     * Shared by every tile: tablenor for status 0 and unknown statuses, tablepres for 1, tablechos
     * for 2.
     */
    Bitmap tablenor,tablepres,tablechos;

    /**
     * The list is kept by reference, so status changes made by the tap handler land in the
     * caller's list. The bitmaps are decoded from the context parameter before the field is set.
     */
    public TableGridViewAdapter(Context context,
                                List<HashMap<String, String>> list, boolean fix_cost) {
        super();
        Log.i(TAG, "TableGridViewAdapter start");
        tablenor = getBitMap(context,"table.png",1);
        tablepres = getBitMap(context,"table_pressed.png",2);
        tablechos = getBitMap(context,"table_choosed.png",3);
        this.list = list;
        this.context = context;
        this.fix_cost = fix_cost;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is just its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TableGridView tag = null;
        // Holder pattern: a new view is inflated once and its child views are cached in a
        // TableGridView tag, so recycled views skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.gridview_item_table2, null);
            tag = new TableGridView();

            tag.imageView = (ImageView) convertView.findViewById(R.id.ItemImage);
            tag.tableName = (TextView) convertView.findViewById(R.id.ItemText);
            tag.tableGroupNo = (TextView) convertView.findViewById(R.id.ItemGroupNoText);
            convertView.setTag(tag);
        } else {
            tag = (TableGridView) convertView.getTag();
        }

        // itemStatus must be an integer string; a missing or non-numeric value throws while the
        // grid is drawn.
        int status = Integer.parseInt(list.get(position).get("itemStatus"));
        String tableName = list.get(position).get("itemName");
        String tableNo = list.get(position).get("itemGroupNo");
        Log.i(TAG, "getView::"+tableName+"::"+status+","+getImageResourceId(status));
        tag.imageView.setImageBitmap(getImageResourceId(status));
        tag.imageView.setClickable(true);
        tag.imageView.setFocusable(true);
        // The position goes on the view's tag rather than into the listener, because a recycled
        // view is rebound to other rows and the tag is rewritten each time.
        tag.imageView.setTag(position);

        tag.tableGroupNo.setText("Group:"+tableNo);
        tag.tableName.setText(tableName);

        /*点击事件*/
        tag.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick:tag item click");

                // Reads the position back from the tag, so the tap acts on the row the view
                // currently shows.
                int position = Integer.parseInt(v.getTag().toString());
                Map<String, String> map = (Map<String, String>) TableGridViewAdapter.this.list.get(position);

                // 指定格式对应map中的key:value
                int did = Integer.parseInt(map.get("itemDeviceId").toString());
                int groupNo = Integer.parseInt(map.get("itemGroupNo").toString());
                int status = Integer.parseInt(map.get("itemStatus").toString());
                // Every key parsed here must hold an integer string on every row, even where the
                // status makes the value unneeded, or the tap throws before any branch runs.
                int click_opentable = Integer.parseInt(map.get("click_opentable").toString());
                Log.i(TAG, "click_opentable:"+click_opentable);
                // Status 2 leaves the row map untouched and only switches to ordering for the
                // group number.
                if(status == 2)
                {
                    //转入到点餐页面，并且带上组号
                    ((MainActivity) context).StartToSetMenu(groupNo);
                }
                else
                {
                    if(status == 0)
                    {
                        //开台,将桌位状态置为使用中
                        if(click_opentable == 1){
                            // The table is opened with fixed defaults: one person and an empty
                            // code and staff name. The row map is not changed in this branch.
                            int peopleNum = 1;
                            String activecode = "";
                            String staffname = "";
                            Log.i(TAG, "fix_cost:"+fix_cost);
                            ((MainActivity) context).SendOpenTableMessage2(peopleNum,did,activecode,staffname,fix_cost);
                        }
                        else
                        {
                            //不用生成对话，只要把台状态置为使用中，
                            map.put("itemStatus", "1");
                            ((MainActivity) context).SetTableStatus(1,did);
                            // Redraws so the tile now shows tablepres, the status 1 image.
                            notifyDataSetChanged();

                        }
                    }
                    else if(status == 1)
                    {
                        //将状态置为空台
                        map.put("itemStatus", "0");

                        ((MainActivity) context).SetTableStatus(0,did);
                        // Redraws so the tile goes back to tablenor.
                        notifyDataSetChanged();

                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Returns one of the shared bitmaps; for example status 5 falls to default and gets tablenor,
     * the same as status 0.
     */
    public synchronized Bitmap getImageResourceId(int status) {
        Log.i(TAG, "getImageResourceId:"+status);
        Bitmap id;
        switch (status) {
            case 0:
                id = tablenor;
                break;

            case 1:
                id = tablepres;
                break;

            case 2:
                id = tablechos;
                break;

            default:
                id = tablenor;
                break;
        }
        return id;
    }

    /**
     * 获得Bitmap，优先读取 ALBUM_PATH 下的图片，否则按 which 使用内置图片
     */

    public  synchronized  Bitmap getBitMap(Context c, Object filename,int which){
        Bitmap bitmap = null;
        // For example "table.png" becomes ALBUM_PATH followed by table.png.
        String filepath = ALBUM_PATH+filename;

        Log.i("----getBitMap----", "-----filepath--"+filepath);

        File file = new File(filepath);
        // A file on external storage wins; which is only consulted when the file is missing.
        if(file.exists()){
            bitmap = imgBitmap.decodeFile(file,1024,1024);
        }
        else{
            // 1 picks the normal tile, 2 the pressed one, 3 the chosen one; any other value falls
            // back to the normal tile.
            switch (which){
                case 1:
                    bitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.table);
                    break;
                case 2:
                    bitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.table_pressed);
                    break;
                case 3:
                    bitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.table_choosed);
                    break;
                default:
                    bitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.table);
                    break;
            }
        }

        return  bitmap;
    }



}

/*
 * Lets the user drag table views around an AbsoluteLayout room by room, resize them with a seek
 * bar, and save the positions and the size percentage. onCreate reloads every table and room into
 * GlobalParam, builds the room GridView and draws the first room's tables. Choosing a room
 * replaces lsTableByRoom and redraws it. Touching a table view through myOnTouchListener sets flag
 * and curView. The activity's onTouchEvent then moves curView, and on ACTION_UP it writes the new
 * position into both lsTableByRoom and lsTableInfo. Saving first checks the current room for
 * overlaps, then stores coordinates and the percentage through DBManager and GlobalParam.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Room;
import com.zenneria.model.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InterfaceModelSetActivity extends Activity implements View.OnClickListener
{
    private static final String TAG = "InterfaceModelSetActivity";
    private ImageButton saveBtn, backBtn;
    private SeekBar tableSizeSeekBar;
    private GlobalParam theGlobalParam;
    private List<Room> lsRoom;
    private GridView roomGridView;
    private List<HashMap<String, Object>> listroom = new ArrayList<HashMap<String, Object>>();

    AbsoluteLayout layout;
    View curView;
    float x1,x2,y1,y2;
    /**
     * True from the moment a table view is touched until the next ACTION_UP reaches onTouchEvent;
     * it decides whether touch events move curView.
     */
    boolean flag = false ;
    List<MytableView> lsTableViews = new ArrayList<MytableView>();
    private List<Table> lsTableByRoom,lsTableInfo;
    /*
     * 更改布局需要用到的参数
     */
    private int tableSizePercent = 100;
    //正常table的宽度
    private int width = 150,height = 107;
    int screenWidth,screenHeight;
    private int[] diffarr = new int[2];
    /**
     * oldView holds the highlighted room item so the next selection can restore its normal
     * background.
     */
    private View oldView, newView;
    private DBManager dbManager;
    private DBView dbView;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate so GlobalParam stops tracking this activity once it
        // is destroyed.
        theGlobalParam.removeActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interfacemodelset);
        theGlobalParam = (GlobalParam) getApplicationContext();
        theGlobalParam.addActivity(this);
        dbView=DBView.getInstance(this);
        dbManager = DBManager.getInstance(InterfaceModelSetActivity.this);
        //获取餐台大小百分比
        tableSizePercent = theGlobalParam.getUiSet().getUiset_tablesizepercent();
        Log.i("--tableSizePercent--",tableSizePercent+"");
        // Tables and rooms are reloaded from the database each time the screen is created, so
        // getTablesByRoom and lsTableInfo start from stored data.
        theGlobalParam.setLsTableInfo(dbView.queryTable());  // 不需要筛选，全加载
        theGlobalParam.setLsRoom(dbView.queryRoom());
        lsTableInfo = theGlobalParam.getLsTableInfo();

        saveBtn = (ImageButton)findViewById(R.id.interface_makesure);
        backBtn = (ImageButton)findViewById(R.id.interface_back);
        tableSizeSeekBar = (SeekBar)findViewById(R.id.seekBar_tablesize);
        roomGridView = (GridView)findViewById(R.id.roomgridview);


        saveBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        // Progress is the percentage minus 30, so progress 0 means 30% and 100% is shown as
        // progress 70.
        tableSizeSeekBar.setProgress(tableSizePercent-30);
        tableSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only the percentage is recorded while dragging; tables are redrawn when the
                // thumb is released.
                tableSizePercent = progress+30;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // At 80%, for example, this gives 150*80/100 = 120 by 107*80/100 = 85, since
                // integer division drops the .6.
                int mWidth = (width * tableSizePercent)/100;
                int mHeight = (height * tableSizePercent)/100;
                Log.i("--\u6539\u53d8table\u5927\u5c0f--","mWidth:"+mWidth+",mHeight:"+mHeight);
                // Stays null when there are no rooms, and then there is nothing to redraw.
                if (lsTableByRoom!=null)
                {
                    loadTableByRoom(lsTableByRoom,mWidth,mHeight);
                }
            }
        });

        lsRoom = theGlobalParam.getLsRoom();
        //加载Gridview
        loadRoom();

        // Posted so it runs after the GridView has laid out its children; it highlights the first
        // room and seeds oldView, which the click handler relies on to clear the old highlight.
        roomGridView.post(new Runnable()
        {
            @Override
            public void run()
            {
                //设置默认选择第一个选择项
                if (roomGridView.getChildCount() > 0)
                {
                    View vv = roomGridView.getChildAt(0);
                    if (vv != null)
                    {
                        oldView = (TextView) vv.findViewById(R.id.interface_room_tv);
                        oldView.setBackgroundResource(R.drawable.dishtype_pressed_bg);
                    }
                }
            }
        });



        /*
         * 加载第一个区域的桌位视图
         */
        if (lsRoom.size() > 0)
        {
            // layout and the screen sizes are assigned only when at least one room exists;
            // loadTableByRoom needs layout to be set.
            lsTableByRoom = theGlobalParam.getTablesByRoom(lsRoom.get(0).getRoom_name());
            DisplayMetrics dm = getResources().getDisplayMetrics(); //获得屏幕宽
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels-50;
            Log.i(TAG,"screenWidth::"+screenWidth);
            layout = (AbsoluteLayout)findViewById(R.id.llayout);          //获取布局引用
            loadTableByRoom(lsTableByRoom,(width * tableSizePercent)/100,(height * tableSizePercent)/100);
        }
    }


    @Override
    public void onClick(View viewId) {

        switch (viewId.getId())
        {
            case R.id.interface_makesure: // 确定
                Log.i(TAG,"onClick:interface_makesure");
                // Only the room currently shown is checked and saved, because lsTableByRoom holds
                // that room alone.
                saveModelSet(lsTableByRoom);                              //保存设置
                break;
            case R.id.interface_back: // 取消
                Log.i(TAG,"onClick:interface_back");
                finish();
                break;
            default:
                Log.i(TAG,"onClick:default");
                break;
        }
    }


    /******
     * 加载区域属性
     ****/
    public void loadRoom()
    {
        /*
         * 加载GridView区域
         */
        if (lsRoom.size() > 0)
        {
            for (int i = 0; i < lsRoom.size(); i++) {
                Room room = new Room();
                room = lsRoom.get(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                // The "name" key must match the from-array given to the SimpleAdapter below, or
                // the TextView stays empty.
                map.put("name", room.getRoom_name());
                listroom.add(map);
            }
            //通过一个适配器将数据映射到布局文件的TextView中
            SimpleAdapter roomAdapter = new SimpleAdapter(this, listroom,
                    R.layout.gridview_room, new String[] { "name" },
                    new int[] { R.id.interface_room_tv });
            roomGridView.setAdapter(roomAdapter);
            //设置GridView的选择项的监听器
            roomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    //获取新选择的项的布局中的TextView，并改变其背景，形成高亮显示
                    newView = view;
                    // oldView is still null if the posted runnable found no child yet, so only the
                    // new item is highlighted.
                    if (oldView == null)
                    {
                        TextView newTv = (TextView) newView.findViewById(R.id.interface_room_tv);
                        newTv.setBackgroundResource(R.drawable.dishtype_pressed_bg);
                    }
                    else
                    {
                        TextView oldTv = (TextView) oldView.findViewById(R.id.interface_room_tv);
                        TextView newTv = (TextView) newView.findViewById(R.id.interface_room_tv);
                        oldTv.setBackgroundResource(R.drawable.dishtype_bg);
                        newTv.setBackgroundResource(R.drawable.dishtype_pressed_bg);
                    }
                    oldView = newView;

                    // The chosen room's list replaces lsTableByRoom, so later drags and saves
                    // apply to this room only.
                    lsTableByRoom = theGlobalParam.getTablesByRoom(lsRoom.get(position).getRoom_name());
                    loadTableByRoom(lsTableByRoom,(width * tableSizePercent)/100,(height * tableSizePercent)/100);
                }
            });
        }
    }


    /*******
     * 加载每个房间的桌位
     ******/
    public void loadTableByRoom(List<Table> lstablebyroom,int w,int h)
    {
        // Views are cleared first so that a resize or a room change does not stack a second set of
        // tables.
        layout.removeAllViews();  // 移除所有VIEW，然后再加载VIEW
        for (int i = 0 ; i < lstablebyroom.size() ; i++)
        {
            Table table = new Table();
            table = lstablebyroom.get(i);
            MytableView tmpview = new MytableView(this, 0);
            Log.i("**load veiw  id**","table.getM_tableid():"+table.getM_tableid());
            // The view id is the table's index in lstablebyroom, and onTouchEvent uses it to find
            // the Table again, so the list order must not change while the views are shown.
            tmpview.setId(i);
            tmpview.SetTableName(table.getM_tablename(),table.getM_tablegroup()+"");
            tmpview.SetWH(w,h);
            int x = (int) table.getM_x();
            int y = (int) table.getM_y();
            // (0,0) counts as not yet placed; no layout params are set, so the layout uses its
            // default position.
            if (x != 0 || y != 0)
            {
                AbsoluteLayout.LayoutParams params  = new  AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                                                                                AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y);
                tmpview.setLayoutParams(params);
            }
            layout.addView(tmpview);
            tmpview.setOnTouchListener(new myOnTouchListener());
            lsTableViews.add(tmpview);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (flag)
        {
            // While flag is set, curView's origin becomes the touch point minus an offset that
            // grows with size. At 100% the offset is 70*50/70+335 = 385 across and 70*25/70+170 =
            // 195 down; at 30% it is 335 and 170.
            int x = (int) event.getX();
            int y = (int) event.getY();
            AbsoluteLayout.LayoutParams params  = new  AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                    AbsoluteLayout.LayoutParams.WRAP_CONTENT
                    , x -(((tableSizePercent-30) * 50)/70 + 335), y -(((tableSizePercent-30) * 25)/70 + 170));
            curView.setLayoutParams(params);
            Log.i("======curView======",curView.getLeft()+":"+curView.getTop());
        }
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            if (flag)
            {
                Log.i("***up\u70b9***", "id:"+curView.getId()+",X:" + event.getX() + ",Y:" + event.getY());
                // curView's id is its index in lsTableByRoom (set in loadTableByRoom), and its
                // current left/top become the stored coordinates.
                Table table = lsTableByRoom.get(curView.getId());
                table.setM_x(curView.getLeft());                  // 变更MYtable属性
                table.setM_y(curView.getTop());
                lsTableByRoom.set(curView.getId(),table);

                /*
                 * 获取ID后，再修改LSTABLEINFO
                 */
                int id = table.getM_tableid();
                // lsTableInfo covers every room, so the same position is mirrored there by table
                // id.
                renvoatelsTableInfo(id,curView.getLeft(),curView.getTop());
            }
            // Every ACTION_UP ends the drag, so the next table touch starts a new one.
            flag = false;
        }
        return super.onTouchEvent(event);
    }


    /******
     * 重新调整lsTableInfo的数据,因为lsTableByRoom是随着房间变化的
     *****/
    public void renvoatelsTableInfo(int id,double x, double y)
    {
        // No break: every entry with a matching id is updated.
        for(Table table : lsTableInfo)
        {
            if (table.getM_tableid() == id)
            {
                table.setM_x(x);
                table.setM_y(y);
            }
        }
    }

    /******
     * 将桌位上的坐标保存到数据库
     ****/
    public void saveModelSet(List<Table> lstable)
    {
        //判断是否有桌位重叠,无则保存,有则提示重叠...
        if (isOverlapping() == true)
        {
            // Nothing is written while any two tables in the current room overlap.
            Toast toast = Toast.makeText(this,
                                         getString(R.string.toast_uisetFragment_tableisoverlapping),
                                         Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            return;
        }
        /*
         * 更新数据库
         */
        for (Table table : lstable != null ? lstable : new ArrayList<Table>())
        {
            // A null list is saved as empty, and tables still at (0,0) are skipped, so their
            // stored coordinates stay as they were.
            if (table.getM_x() !=0 || table.getM_y() != 0)
            {
                Log.i("--\u4fdd\u5b58Model\u8bbe\u7f6e--","tableid:"+table.getM_tableid()+",X:"+table.getM_x()+",Y:"+table.getM_y());
                dbManager.updateMyTableXY(table.getM_tableid(), table.getM_x(), table.getM_y());
            }
        }
        // The percentage is stored in the database and in GlobalParam even when no table moved.
        dbManager.updateUisetTableSizePercent(tableSizePercent);
        theGlobalParam.updateUiSetTableSizePercent(tableSizePercent);
        Toast toast = Toast.makeText(this,getString(R.string.toast_uisetFragment_savesuccessful),Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
    }


    /*******
     * 判断桌位是否重叠
     ******/
    public boolean isOverlapping()
    {
        // The footprint is width-10 by height scaled, plus 30 added to the height after scaling:
        // at 100% it is 140 by 137, and at 50% it is 70 by 53+30 = 83.
        int table_W = (int)(width-10);
        int table_H = height;
        table_W = (table_W*tableSizePercent)/100;
        table_H = (table_H*tableSizePercent)/100+30;
        // Each pair is compared once (m starts after i), and the first overlap found returns true.
        for (int i = 0 ; lsTableByRoom != null && i < lsTableByRoom.size() ;i++)
        {
            Table table1 = lsTableByRoom.get(i);
            double x1 = table1.getM_x();
            double y1 = table1.getM_y();
            for (int m = i+1 ; m < lsTableByRoom.size() ;m++)
            {
                Table table2 = lsTableByRoom.get(m);
                double x2 = table2.getM_x();
                double y2 = table2.getM_y();
                Log.i("==i="+i+"==","x1:"+x1+",x2:"+x2+",y1:"+y1+",y2:"+y2+",W:"+table_W+",H:"+table_H);
                if (isInRect(x1,y1,x2,y2,table_W,table_H))
                {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * In each branch the offset is taken as non-negative, so the test reduces to |dx| < pw and
     * |dy| < ph. With pw 140, dx 100 gives 280 > 240, which counts as overlap; dx 140 gives 280 >
     * 280, which is false, so tables exactly touching do not overlap.
     */
    public Boolean isInRect(double px, double py, double px2, double py2,int pw,int ph)
    {
        /**x坐标点,y坐标点,矩形的w,矩形的h ***/
        //判断是否在矩形范围内
        if(px2 >= px)
        {//说明是在P的右边
            if (py2 >= py)
            {
                //说明是在p的下面，x和y都要加大
                if((Math.abs(pw + pw))>(Math.abs(pw+(px2-px)))&&(Math.abs(ph + ph))>(Math.abs(ph+(py2-py))))
                {
                    return true;
                }else
                {
                    return false;
                }
            }else
            {
                //说明是在p的上面，x要加大，y要减大
                if((Math.abs(pw + pw))>(Math.abs(pw+(px2-px)))&&(Math.abs(ph + ph))>(Math.abs(ph+(py-py2))))
                {
                    return true;
                }else
                {
                    return false;
                }
            }
        }else
        {
            //说明是在p的左边,x要减大
            if (py2 >= py)
            {
                //说明是在p的下面，x要减大，y要加大
                if((Math.abs(pw + pw))>(Math.abs(pw+(px-px2)))&&(Math.abs(ph + ph))>(Math.abs(ph+(py2-py))))
                {
                    return true;
                }else
                {
                    return false;
                }
            }else
            {
                if((Math.abs(pw + pw))>(Math.abs(pw+(px-px2)))&&(Math.abs(ph + ph))>(Math.abs(ph+(py-py2))))
                {
                    return true;
                }else
                {
                    return false;
                }
            }
        }
    }



    /**
     * Starts a drag rather than moving anything itself: it returns false so the touch is not
     * consumed, and sets flag and curView for onTouchEvent.
     */
    private class myOnTouchListener implements View.OnTouchListener
    {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // While a drag is in progress, touches on other tables are ignored so curView stays
            // fixed.
            if (flag)
            {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN)        //获取第一次触碰的坐标
            {
                x1 = event.getRawX();
                y1 = event.getRawY();
            }
            Log.i("============","OnTouch"+v.getId()+";;;"+v.getLeft() +":::"+x1+";;;"+v.getTop()+":::"+y1);
            // The drag starts on any action reaching this view, not only ACTION_DOWN.
            flag = true;
            curView = v;
            return false;
        }
    }

    /**
     * 处理渐变式放大组件
     */
    public void magnifyLayout()
    {
        /**
         * 1.0f 起始X坐标缩放的倍数（1.0f表示原始大小，大于1表示大于原始大小 1.5f 终止X坐标缩放的倍数 1.0f 起始Y坐标缩放的倍数 1.5f
         * 终止Y坐标缩放的倍数 Animation.RELATIVE_TO_SELF 用以控制缩放中心点X坐标的类型
         * 0.0f 控制缩放中心点X坐标 Animation.RELATIVE_TO_SELF 用以控制缩放中心点Y坐标的类型 0.0f 控制缩放中心点Y坐标
         */
        ScaleAnimation scale = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f);
        scale.setDuration(500);
        scale.setInterpolator(new AccelerateInterpolator(1.0f));
        scale.setDuration(500);//设置动画持续时间
        /**
         * 常用方法 setFillAfter(boolean) 设置为true,控件动画结束时，将保持动画最后时的状态
         * setFillBefore(Boolean) 设置为true,控件动画结束时，还原到开始动画前的状态
         * setRepeatCount(int) 设置动画的重复次数 setStartOffset 设置执行前的等待时间
         */
        scale.setFillAfter(true);
        // fillAfter keeps the layout at 1.5 times its size, scaled from its top-left corner, after
        // the 500 ms animation; layout must already be assigned.
        layout.startAnimation(scale);
    }
}

/*
 * Runs the ticket-checking screen for one station, whose id comes in the launch intent and names
 * both a local ticket table and a preference key. On open it restores any checked-but-unsynced
 * tickets saved under that key, binds SynchronizedDataService with that pending list, and fills
 * the station header from the server when online or from intent extras when offline. When the
 * local table is empty it fetches a zip package, unpacks and imports it in an AsyncTask, then
 * rebinds the service. When the table is filled, the sync button posts the pending list to the
 * server and stores the tickets the reply returns. Camera and storage permission requests share
 * one mHandler field, so only the handler of the latest request is called back.
 */
package com.calvaren.managerproject.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.callback.DialogCallback;
import com.calvaren.managerproject.framwork.callback.JsonCallback;
import com.calvaren.managerproject.framwork.db.dao.TicketInfoDao;
import com.calvaren.managerproject.framwork.eventbus.Event;
import com.calvaren.managerproject.framwork.eventbus.EventBus;
import com.calvaren.managerproject.framwork.http.MHttpParams;
import com.calvaren.managerproject.framwork.service.SynchronizedDataService;
import com.calvaren.managerproject.framwork.user.UserManager;
import com.calvaren.managerproject.framwork.utils.CodeJSON;
import com.calvaren.managerproject.framwork.utils.DateUtils;
import com.calvaren.managerproject.framwork.utils.FileUtils;
import com.calvaren.managerproject.framwork.utils.NetUtils;
import com.calvaren.managerproject.framwork.utils.UIUtils;
import com.calvaren.managerproject.framwork.utils.ZipUtils;
import com.calvaren.managerproject.ui.base.CodeActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * 验票之后的界面
 */
@RuntimePermissions
public class CheckTicketDetailActivity extends CodeActivity implements View.OnClickListener {

    private static final String TAG = CheckTicketDetailActivity.class.getSimpleName();
    private ImageView mImageBack;
    private TextView mTitle;
    /**
     * Read from the "station_id" intent extra in initView. It is sent with every request and is
     * part of tabName.
     */
    private String station_id;
    private ImageView mImageSearch;
    private ImageView mStationImg;
    private TextView mDesc;
    private TextView mProgress;
    private TextView mSaleCount;
    private TextView mHaveCheck;
    private TextView mNocheck;
    private RelativeLayout rl_download_data;
    private RelativeLayout rl_scan;
    private RelativeLayout rl_phone;
    /**
     * Cached rows of the whole local table. Its size is shown as the sold count, and emptiness
     * decides between downloading a package and syncing. Most button clicks reload it, and the
     * import task replaces it.
     */
    private List<Map<String,Object>> tickeTinfos;
    private Button bt_all_ticket;
    private File file;
    /**
     * "performance_" plus station_id. It names the TicketInfoDao table and also the preference key
     * that holds unsynced tickets saved on exit.
     */
    private String tabName;
    private ImageView iv_scan;
    private ImageView iv_phone;
    private LinearLayout ll_offline_view;
    /**
     * Tickets checked since the last successful sync. Entries are added by the
     * add_ticket_to_list_tag event; the service's ticket_clear_tag removes the ones it synced, and
     * a 200 reply from the manual sync empties it.
     */
    private List<Map<String,Object>> tickets = new ArrayList<>();
    /**
     * Set only by the back dialog's "yes" button, and called after a 200 sync reply. Once set, it
     * stays set, so any later 200 sync also calls it.
     */
    private OnSynListener listener;
    SharedPreferences.Editor edit ;
    private SharedPreferences sp;
    /**
     * Tracks whether conn is bound, so unbindService is called only on a bound connection. Android
     * throws IllegalArgumentException when unbinding a connection that is not bound.
     */
    private boolean isBindService = false;
    public interface OnSynListener{
        void onSynSuccess();
    }
    public void setOnSynListener(OnSynListener listener){
        this.listener = listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CheckTicketDetailActivityPermissionsDispatcher.onRequestPermissionsResult(this,requestCode,grantResults);
    }

    /**
     * 检测摄像头权限
     */
    protected void requestCFCodePermission(PermissionHandler permissionHandler){
        this.mHandler = permissionHandler;
        CheckTicketDetailActivityPermissionsDispatcher.handleCFcodePermissionWithCheck(this);
    }
    /**
     * Shared by the camera and storage flows, and by the settings dialog's cancel button.
     */
    private PermissionHandler mHandler;

    @NeedsPermission(android.Manifest.permission.CAMERA)
    void handleCFcodePermission(){
        if (mHandler != null) {
            mHandler.onGranted();
        }
    }

    @OnPermissionDenied(android.Manifest.permission.CAMERA)
    void deniedCFcodePermission(){
        if (mHandler != null) {
            mHandler.onDenied();
        }
    }

    @OnNeverAskAgain(android.Manifest.permission.CAMERA)
    void OnCFcodeNeverAskAgain(){
        showDialog("[二维码]");
    }

    /**
     * 检测写入SD卡权限
     * @param permissionHandler
     */
    protected void requestWriteSDCardPermission(PermissionHandler permissionHandler){
        this.mHandler = permissionHandler;
        CheckTicketDetailActivityPermissionsDispatcher.handleWriteSDCardPermissionWithCheck(this);
    }

    @NeedsPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void handleWriteSDCardPermission(){
        if (mHandler != null) {
            mHandler.onGranted();
        }
    }

    @OnPermissionDenied(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void deniedWriteSDCardPermission(){
        if (mHandler != null) {
            mHandler.onDenied();
        }
    }

    @OnNeverAskAgain(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void OnWriteSDCardNeverAskAgain(){
        showDialog("[写SD卡权限]");
    }

    /**
     * The dialog cannot be cancelled, so it closes only through one of its two buttons. "Open"
     * opens this package's app-details settings page. "Cancel" reports a denial to the pending
     * handler. The no-argument showDialog() below is a separate sync prompt.
     */
    public void showDialog(String permission){
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.request_premission))
                .setMessage("在设置-应用－示例应用-权限中开启"+permission+"权限，以正常使用示例应用功能")
                .setPositiveButton(getResources().getString(R.string.open), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mHandler != null) {
                            mHandler.onDenied();
                        }
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * The class is inner, not static, so each instance holds this activity. onDenied does nothing
     * by default, so callers need to override only onGranted.
     */
    public abstract class PermissionHandler {
        /**
         * 授予权限之后执行
         */
        public abstract void onGranted();

        /**
         * 没有权限以后
         */
        public void onDenied() {
        }
    }

    /**
     * Relies on views that initView already looked up, such as rl_download_data, rl_scan and
     * ll_offline_view. It must therefore run after those lookups and before init(), which reads
     * tickeTinfos.
     */
    protected void initActionBar() {
        mImageBack = (ImageView) findViewById(R.id.iv_back);
        mImageBack.setImageResource(R.mipmap.white_back);
        mImageBack.setOnClickListener(this);
        mImageSearch = (ImageView) findViewById(R.id.iv_search);
        mImageSearch.setImageResource(R.mipmap.white_search);
        mImageSearch.setOnClickListener(this);
        mProgress = (TextView) findViewById(R.id.tv_progress);
        mTitle = (TextView) findViewById(R.id.title);
        file = new File(Environment.getDataDirectory() + "/databases");
        // Always passes true, so the sync service is bound every time the screen opens.
        setCanCheckTicket(true,R.mipmap.scan,R.mipmap.check_phone);
        rl_download_data.setBackgroundResource(R.mipmap.synchronize);
        tickeTinfos = TicketInfoDao.getInstance(this,tabName).findAllTicket();
        ll_offline_view.setVisibility(View.VISIBLE);
    }

    /**
     * 设置是否可以验票
     * @param clickable
     * @param scan
     * @param check_phone
     */
    private void setCanCheckTicket(boolean clickable, int scan, int check_phone) {
        rl_scan.setClickable(clickable);
        rl_phone.setClickable(clickable);
        iv_scan.setImageResource(scan);
        iv_phone.setImageResource(check_phone);
        if (clickable){
            Intent intent = new Intent(CheckTicketDetailActivity.this, SynchronizedDataService.class);
            intent.putExtra("station_id", station_id);
            intent.putExtra("root_url", getRootUrl());
            bindService(intent, conn, Context.BIND_AUTO_CREATE);
            isBindService = true;
        }
    }
    private SynchronizedDataService.ServiceInterFace mService = null;
    /**
     * Binding completes asynchronously. onServiceConnected casts the binder to the service
     * interface and calls synData with the station, the root URL and the tickets list object
     * itself. A disconnect leaves mService holding the last binder.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = (SynchronizedDataService.ServiceInterFace) service;
            if (mService!=null){
                String s_id = station_id;
                String root_url = getRootUrl();
                mService.synData(s_id,root_url,tickets);
            }
        }
    };

    /**
     * Online, it posts s_id to /check_ticket/show_detail behind a progress dialog and passes the
     * parsed reply to initData. A failure reading the body is only printed. Offline, the header
     * comes from the "img" and "title" extras, and the counts come from the local table.
     */
    protected void init() {
        if (NetUtils.isNetworkAvailable(this)) {
            MHttpParams params = new MHttpParams().putDataParams("s_id", station_id).initParams();
            PostRequest req = OkGo.<ResponseBody>post(getRootUrl() + "/check_ticket/show_detail").upJson(params.toJson());
            req.execute(new DialogCallback<ResponseBody>(CheckTicketDetailActivity.this) {

                @Override
                public void onSuccess(ResponseBody body, Call call, Response response) {
                    try {
                        String result = body.string();
                        CodeJSON json = new CodeJSON().init(result);
                        initData(json);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            //从跳转过来的页面获取数据
            String img = getIntent().getStringExtra("img");
            String title = getIntent().getStringExtra("title");
            Glide.with(this).load(img).diskCacheStrategy(DiskCacheStrategy.ALL).into(mStationImg);
            mDesc.setText(title);
            setOffLineCheckTicketCount();
        }
    }
    @Event(tag = "check_ticket_tag")
    public void updateCheckTicketStatus() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setOffLineCheckTicketCount();
            }
        }, 500);
    }
    @Event(tag = "add_ticket_to_list_tag")
    public void addToList(Map<String,Object> ticket) {
        tickets.add(ticket);
    }
    @Event(tag = "ticket_clear_tag")
    public void clearTicketToList(List<Map<String,Object>> sent) {
        tickets.removeAll(sent);
    }
    /**
     * 设置预验票数量
     */
    private void setOffLineCheckTicketCount() {
        final int all_ticket = tickeTinfos.size();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                List<Map<String,Object>> have_check_tickets = TicketInfoDao.getInstance(CheckTicketDetailActivity.this,tabName).findTicketByCheckStatus("check");
                List<Map<String,Object>> no_check_tickets = TicketInfoDao.getInstance(CheckTicketDetailActivity.this,tabName).findTicketByCheckStatus("send");
                mSaleCount.setText(""+all_ticket);
                mNocheck.setText(""+no_check_tickets.size());
                mHaveCheck.setText(""+have_check_tickets.size());
            }
        },500);
    }

    /**
     * Code "200" fills the header, stores the server timestamp and shows the last sync time. It
     * then downloads a package only if the local table is empty, and refreshes the counts. Codes
     * 3008, 2005 and 2012 go to login; any other code shows the reply's msg. Example: "2012"
     * clears the token and opens LoginActivity.
     */
    private void initData(CodeJSON json) {
        String code = json.getString("code");
        if ("200".equals(code)) {
            Glide.with(this).load(json.getString("data:img")).diskCacheStrategy(DiskCacheStrategy.ALL).into(mStationImg);
            mDesc.setText(json.getString("data:title"));
            // Stores the server's timestamp as the baseline sent with the next sync. A package
            // download or a sync reply replaces it later.
            DateUtils.saveTimeStamp(""+json.getInteger("data:timestamp"));
            String last_time = json.getString("data:syn_time");
            // An empty syn_time is shown as the import-finished text instead of a last sync time.
            if (!"".equals(last_time)){
                mProgress.setText("上次同步时间："+last_time);
            }else{
                mProgress.setText(getResources().getString(R.string.init_data_finish));
            }

            // An empty table starts the package download straight away. A filled table keeps its
            // rows, and only the counts are refreshed.
            if (tickeTinfos.size() == 0){
                downloadTicketData();
            }
            setOffLineCheckTicketCount();
        } else if ("3008".equals(code) || "2005".equals(code) || "2012".equals(code)) {
            goLogin(json);
        } else {
            Toast.makeText(getBaseContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the stored token and opens LoginActivity. This activity is not finished, so it stays
     * on the back stack.
     */
    private void goLogin(CodeJSON json) {
        UserManager.getInstance().clearToken();
        Toast.makeText(getBaseContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(CheckTicketDetailActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.check_ticket_detail);
        station_id = getIntent().getStringExtra("station_id");
        // Example: station "12" gives "performance_12". A missing extra makes the string
        // concatenation give "performance_null".
        tabName = "performance_"+station_id;
        mStationImg = (ImageView) findViewById(R.id.iv_ticket_logo);
        mDesc = (TextView) findViewById(R.id.tv_show_desc);
        mSaleCount = (TextView) findViewById(R.id.sale_count);
        mHaveCheck = (TextView) findViewById(R.id.have_check);
        mNocheck = (TextView) findViewById(R.id.no_check);
        rl_download_data = (RelativeLayout) findViewById(R.id.rl_download_data);
        rl_scan = (RelativeLayout) findViewById(R.id.rl_scan);
        rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
        bt_all_ticket = (Button) findViewById(R.id.bt_all_ticket);
        ll_offline_view = (LinearLayout) findViewById(R.id.ll_offline_view);
        iv_scan = (ImageView) findViewById(R.id.iv_scan);
        iv_phone = (ImageView) findViewById(R.id.iv_phone);
        // getPreferences uses a file private to this activity class, so only this screen sees the
        // saved unsynced tickets.
        sp = getPreferences(MODE_PRIVATE);
        edit = sp.edit();
        String ticketStr = sp.getString(tabName, "");
        if (!"".equals(ticketStr)){
            // The stored value has the form "{data:[...]}", written by the back dialog's "no"
            // button, and the "data" list is read back here.
            List<Map<String, Object>> saveTicket = new CodeJSON().init(ticketStr).getList("data");
            tickets.addAll(saveTicket);
            // Restored once: back's "no" saves them again if they are still unsynced.
            edit.remove(tabName).commit();
        }
        initActionBar();
        init();
        initviewClick();
    }
    /**
     * The back and search icons get their listeners in initActionBar instead.
     */
    private void initviewClick() {
        rl_download_data.setOnClickListener(this);
        rl_scan.setOnClickListener(this);
        rl_phone.setOnClickListener(this);
        bt_all_ticket.setOnClickListener(this);
        findViewById(R.id.bt_check_code).setOnClickListener(this);
        findViewById(R.id.bt_add_child_account).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
                // Counts restored tickets as well as ones checked in this session. Any pending
                // entry brings up the sync prompt instead of closing the screen.
                if (tickets.size() > 0){
                    showDialog();
                }else{
                    finish();
                }
                break;
            case R.id.bt_all_ticket://查看所有票品
                tickeTinfos = TicketInfoDao.getInstance(CheckTicketDetailActivity.this,tabName).findAllTicket();
                if (tickeTinfos.size() == 0){
                    Toast.makeText(UIUtils.getContext(),"请下载票品",Toast.LENGTH_SHORT).show();
                }else{
                    Intent allTicketIntent = new Intent(CheckTicketDetailActivity.this,AllTicketActivity.class);
                    allTicketIntent.putExtra("s_id",station_id);
                    allTicketIntent.putExtra("tabName",tabName);
                    startActivity(allTicketIntent);
                }
                break;
            case R.id.iv_search://搜索订单
                Intent searchIntent = new Intent(CheckTicketDetailActivity.this,SearchActvity.class);
                searchIntent.putExtra("s_id",station_id);
                searchIntent.putExtra("type","online");
                startActivity(searchIntent);
                break;
            case R.id.bt_check_code://输码验票
                tickeTinfos = TicketInfoDao.getInstance(CheckTicketDetailActivity.this,tabName).findAllTicket();
                if (tickeTinfos.size() == 0){
                    Toast.makeText(UIUtils.getContext(),"请下载票品",Toast.LENGTH_SHORT).show();
                }else{
                    Intent codeIntent = new Intent(CheckTicketDetailActivity.this,CheckCodeActvity.class);
                    codeIntent.putExtra("tabName",tabName);
                    startActivity(codeIntent);
                }
                break;
            case R.id.bt_add_child_account://子账号
                Intent childIntent = new Intent(CheckTicketDetailActivity.this,AddChildAccountActivity.class);
                childIntent.putExtra("station_id",station_id);
                startActivity(childIntent);
                break;
            case R.id.rl_download_data://下载数据
                tickeTinfos = TicketInfoDao.getInstance(CheckTicketDetailActivity.this,tabName).findAllTicket();
                if (tickeTinfos.size() == 0){
                    // The download starts only after WRITE_EXTERNAL_STORAGE is granted. A denial
                    // reaches the default onDenied, which does nothing.
                    requestWriteSDCardPermission(new PermissionHandler() {
                        @Override
                        public void onGranted() {
                            downloadTicketData();//下载数据
                        }
                    });
                }else{
                    offlineSynData();//离线同步数据
                }
                break;
            case R.id.rl_scan://二维码验票
                tickeTinfos = TicketInfoDao.getInstance(CheckTicketDetailActivity.this,tabName).findAllTicket();
                if (tickeTinfos.size() == 0){
                    Toast.makeText(UIUtils.getContext(),"请下载票品",Toast.LENGTH_SHORT).show();
                }else {
                    requestCFCodePermission(new PermissionHandler() {
                        @Override
                        public void onGranted() {
                            goScan();
                        }

                        @Override
                        public void onDenied() {
                            super.onDenied();
                        }
                    });
                }
                break;
            case R.id.rl_phone://手机验票
                tickeTinfos = TicketInfoDao.getInstance(CheckTicketDetailActivity.this,tabName).findAllTicket();
                if (tickeTinfos.size() == 0){
                    Toast.makeText(UIUtils.getContext(),"请下载票品",Toast.LENGTH_SHORT).show();
                }else {
                    Intent intentPhone = new Intent(UIUtils.getContext(), PhoneNumberCheckActivity.class);
                    intentPhone.putExtra("s_id",station_id);
                    intentPhone.putExtra("tabName", tabName);
                    startActivity(intentPhone);
                }
                break;
        }
    }
    /**
     * "Yes" installs a listener that finishes the screen and then syncs, so the screen closes only
     * after a 200 reply; any other reply leaves it open. "No" saves the pending list under tabName
     * and finishes, and initView restores it on the next open.
     */
    public void showDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.syn_ticket))
                .setMessage("您已经验了多张票品没有同步，是否需要同步？")
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setOnSynListener(new OnSynListener() {
                            @Override
                            public void onSynSuccess() {
                                finish();
                            }
                        });
                        offlineSynData();//离线同步数据
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // fastjson serializes the list, which is then wrapped under a data key.
                        // Example: two tickets become "{data:[{...},{...}]}".
                        String content = JSON.toJSONString(tickets);
                        content = "{data:"+content+"}";
                        edit.putString(tabName,content);
                        edit.commit();
                        dialog.dismiss();
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }
    /**
     * 离线更新数据
     */
    private void offlineSynData() {
        if (isBindService) {
            unbindService(conn);
            isBindService = false;
        }
        //进行数据的同步操作
        MHttpParams params = new MHttpParams()
                .putDataParams("station_id", station_id)
                .putDataParams("sync", tickets)
                .putDataParams("last_syn_timesteamp", DateUtils.getTimeStamp())
                .initParams();
        PostRequest req = OkGo.<ResponseBody>post(getRootUrl() + "/check_ticket/sync").upJson(params.toJson());
        req.execute(new DialogCallback<ResponseBody>(CheckTicketDetailActivity.this) {
            @Override
            public void onSuccess(ResponseBody body, Call call, Response response) {
                try {
                    String result = body.string();
                    CodeJSON json = new CodeJSON().init(result);
                    String code = json.getString("code");
                    if ("200".equals(code)) {
                        // Checked again, because a bind between the request and the reply would
                        // have set the flag back to true.
                        if (isBindService){
                            unbindService(conn);
                            isBindService = false;
                        }
                        // When this is the back dialog's listener it calls finish(). Finishing
                        // happens later, so the rest of this block still runs.
                        if (listener != null) {
                            listener.onSynSuccess();
                        }
                        //同步数据成功，再次启动服务
                        Intent intent = new Intent(CheckTicketDetailActivity.this, SynchronizedDataService.class);
                        intent.putExtra("station_id", station_id);
                        intent.putExtra("root_url", getRootUrl());
                        bindService(intent, conn, Context.BIND_AUTO_CREATE);
                        isBindService = true;
                        // The reply's timestamp is the next last_syn_timesteamp, as the service keeps it.
                        DateUtils.saveTimeStamp(json.getString("timestamp"));
                        mProgress.setText(getResources().getString(R.string.syn_time)+ DateUtils.dateToString(DateUtils.getTimeStamp()));
                        // new_ticket rows are inserted into the table. The have_syn_ticket list
                        // updates the status of existing rows, matched by code.
                        List<Map<String, Object>> new_ticket = json.getList("data:new_ticket");//同步完毕，将新的票添加到数据库
                        List<Map<String, Object>> have_syn_ticket = json.getList("data:have_syn_ticket");//同步完毕，更新已同步票的状态
                        TicketInfoDao.getInstance(CheckTicketDetailActivity.this,tabName).addAllTicket(new_ticket);
                        TicketInfoDao.getInstance(CheckTicketDetailActivity.this,tabName).updateTicketStatusByCode(have_syn_ticket);
                        EventBus.post("isSyn_data_tag");
                        // The rebind above connects asynchronously and gives the service this same
                        // list object, which is emptied here.
                        tickets.clear();
                    } else if ("3008".equals(code) || "2005".equals(code) || "2012".equals(code)) {
                        goLogin(json);
                    } else {
                        Toast.makeText(getBaseContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 下载票品数据包
     */
    private void downloadTicketData() {
        MHttpParams params = new MHttpParams().putDataParams("station_id", station_id).initParams();
        getRootUrl();
        PostRequest req = OkGo.<ResponseBody>post(getRootUrl() + "/check_ticket/get_package").upJson(params.toJson());
        req.execute(new JsonCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body, Call call, Response response) {
                try {
                    String result = body.string();
                    CodeJSON json = new CodeJSON().init(result);
                    String code = json.getString("code");
                    if ("200".equals(code)) {
                        DateUtils.saveTimeStamp(json.getString("timestamp"));
                        download(json);
                    } else if ("3008".equals(code) || "2005".equals(code) || "2012".equals(code)) {
                        goLogin(json);
                    } else {
                        Toast.makeText(getBaseContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 下载文件，并把文件解压到指定目录
     *
     * @param json
     */
    private void download(CodeJSON json) {
        String fileName = json.getString("data:url");
        if (!isInsideDir(FileUtils.getDownloadDir(), fileName)) {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.download_error), Toast.LENGTH_SHORT).show();
            return;
        }
        String url = getRootUrl() + "/temp/" + fileName;
        // The request is tagged with this activity, so OkGo can cancel it by that tag.
        GetRequest getRequest = OkGo.get(url).tag(this);
        getRequest.execute(new FileCallback(FileUtils.getDownloadDir(), fileName) {
            @Override
            public void onBefore(BaseRequest request) {
                mProgress.setText(getResources().getString(R.string.no_download));
            }

            @Override
            public void onSuccess(File file, Call call, Response response) {
                mProgress.setText(getResources().getString(R.string.download_success));
                InitDataTask task = new InitDataTask(new File(FileUtils.getDownloadDir(), fileName));
                task.execute();
            }

            @Override
            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                // Multiplying by 100 before dividing keeps an integer percentage. Example: 512000
                // of 2048000 bytes gives 51200000 / 2048000 = 25%.
                mProgress.setText(currentSize * 100L / totalSize + "%");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(getBaseContext(), getResources().getString(R.string.download_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Both paths are made canonical, which resolves ".." and symlinks, and the target must begin
     * with the base path plus a separator. Example with base "/d/dl": "pkg.zip" resolves to
     * "/d/dl/pkg.zip" and passes; "../pkg.zip" resolves to "/d/pkg.zip" and fails. So do "." (the
     * directory itself) and a sibling like "/d/dl2". A null dir, a null or empty name, or an
     * IOException all give false.
     */
    private static boolean isInsideDir(String dir, String name) {
        if (dir == null || name == null || name.isEmpty()) {
            return false;
        }
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 解析并初始化数据
     */
    public class InitDataTask extends AsyncTask {
        File zip;

        public InitDataTask(File data) {
            this.zip = data;
        }

        @Override
        protected void onPreExecute() {
            mProgress.setText(getResources().getString(R.string.init_data));
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // The single file returned by the unzip is read as the JSON whose "data" list
                // holds the ticket rows.
                File file = ZipUtils.upZipFile(zip, FileUtils.getDownloadDir());//解压文件
                FileUtils.chmod(file.getAbsolutePath(), "777");//赋予文件的可写等权限
                String content = FileUtils.readFileToString(file.getAbsolutePath());//把文件读成一个json字符串
                CodeJSON codeJSON = new CodeJSON();
                List<Map<String, Object>> data = codeJSON.init(content).getList("data");
                tickeTinfos = data;
                TicketInfoDao.getInstance(UIUtils.getContext(), tabName).addAllTicket(data);
                // The zip and the extracted file are deleted only on success; an IOException
                // leaves both on disk.
                zip.delete();
                file.delete();
            } catch (IOException e) {
                e.printStackTrace();
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // An IOException from doInBackground shows the download error and leaves checking as
            // it was; otherwise the import is shown as finished.
            if (o != null) {
                mProgress.setText(getResources().getString(R.string.download_error));
                return;
            }
            mProgress.setText(getResources().getString(R.string.init_data_finish));
            rl_download_data.setBackgroundResource(R.mipmap.synchronize);
            EventBus.post("isSyn_data_tag");
            EventBus.post("check_ticket_tag");
            // Besides posting the event, this refreshes the counts directly, so the screen updates
            // even if it is not subscribed.
            updateCheckTicketStatus();
            // Binds the service again so it picks up syncing against the freshly imported table.
            setCanCheckTicket(true,R.mipmap.scan,R.mipmap.check_phone);
        }
    }
    /**
     * 去扫码验票
     */
    private void goScan() {
        Intent intent = new Intent();
        intent.putExtra("isLandSpace", false);
        intent.putExtra("tabName", tabName);
        intent.putExtra("station_id", station_id);
        intent.setClass(this, ZXingBarActivity.class);
        startActivity(intent);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isBindService) {
            unbindService(conn);
        }
    }

}

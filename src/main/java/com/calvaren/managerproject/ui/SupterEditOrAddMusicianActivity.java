/*
 * Edits or adds a musician: it loads the musician's name, avatar and project list from the server,
 * lets the user tick projects, change the avatar by camera or gallery, and submit. Subclasses
 * supply the musician id, the init request body, the submit URL and body, the title and the
 * initial ticks. initView must run first, because it binds every view before initData starts the
 * request whose callback fills them. A tap on a list item flips its "is_relate" value, and
 * completed later collects the items in data whose value is "1". A successful avatar upload or
 * submit posts "update_fans_tag" on the event bus.
 */
package com.calvaren.managerproject.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.lzy.okgo.OkGo;
import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.adapter.AddMusicianAdapter;
import com.calvaren.managerproject.framwork.adapter.base.SuperBaseAdapter;
import com.calvaren.managerproject.framwork.callback.JsonCallback;
import com.calvaren.managerproject.framwork.eventbus.EventBus;
import com.calvaren.managerproject.framwork.helper.ChangeAvatarHelper;
import com.calvaren.managerproject.framwork.http.URLConstant;
import com.calvaren.managerproject.framwork.listener.OnItemClickListener;
import com.calvaren.managerproject.framwork.user.UserManager;
import com.calvaren.managerproject.framwork.utils.CodeJSON;
import com.calvaren.managerproject.framwork.utils.KeybordS;
import com.calvaren.managerproject.framwork.view.CircleImageView;
import com.calvaren.managerproject.ui.base.CodeActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class SupterEditOrAddMusicianActivity extends CodeActivity implements
        View.OnClickListener {

    /**
     * Created at the end of initView and used only once the user has picked an image, in
     * onActivityResult and ExecuteBackPic.
     */
    protected ChangeAvatarHelper changeAvatarHelper;
    /**
     * Request codes that let onActivityResult tell a gallery pick from a camera shot.
     */
    private final int AVATAR_GALLERY = 0x03;
    private final int AVATAR_CAMERA = 0x04;

    /**
     * Name handed to the helper for the compressed copy that gets uploaded.
     */
    private static final String PIC_NAME = "image.png";
    /**
     * Name of the full-size photo the camera app writes, which is read back after the shot.
     */
    private static final String ORIGIN_PIC_NAME = "file.png";

    /**
     * Folder under the external storage root that holds both the camera photo and the compressed
     * copy.
     */
    protected String PIC_SAVE_PATH = Environment.getExternalStorageDirectory() + "/calvaren_manager/";

    private LinearLayout rootView;
    protected EditText editName;
    protected TextView no_data;
    protected RecyclerView recyclerView;

    protected CircleImageView avatar;
    protected TextView upload_avatat_hint;
    protected Button finish;

    private MaterialRefreshLayout mSwipeRefreshLayout;

    /**
     * Set on the background thread by ExecuteBackPic and read in its onPostExecute on the UI
     * thread.
     */
    protected File headFile = null;
    /**
     * Holds the avatar path the server returns after a successful upload.
     */
    protected String path;
    protected String mid;

    /**
     * Rebuilt on each completed call as the comma-joined "p_id-type" keys of the ticked items, for
     * getCompleteParams to use.
     */
    protected StringBuffer buffer;

    protected SuperBaseAdapter add_musicianAdapter;
    /**
     * Replaced with the server list on each successful load, and scanned by completed for ticked
     * items.
     */
    protected List<Map<String, Object>> data = new ArrayList<>();
    /**
     * Set by completed to the trimmed name before getCompleteParams is called.
     */
    protected String name;
    /**
     * Created in ExecuteBackPic.onPreExecute and dismissed in every branch of the upload callback.
     */
    private ProgressDialog dialog;


    @Override
    protected void initView() {
        // On Lollipop and later the layout is drawn behind a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View
                            .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.add_musician);
        // The action bar and content views are bound before initData, because its callback writes
        // to them.
        initActionBar();
        initContent();
        initData();

        changeAvatarHelper = new ChangeAvatarHelper();
    }

    private void initData() {
        // Cached, because sendHeadFile sends it as the "mid" header.
        mid = getMID();
        // POSTs the subclass's JSON body. It is tagged with this activity so OkGo can find the
        // request by tag.
        OkGo.post(getRootUrl() + "/fans_data/init_musician")
                .upJson(getInitMusicianListParams())
                .tag(this)
                .execute(new JsonCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody, Call call, Response response) {
                        try{
                            String result = responseBody.string();
                            CodeJSON json = new CodeJSON().init(result);
                            String code = json.getString("code");
                            // Only "200" fills the list. Codes 3008, 2005 and 2012 are handled as
                            // a lost login. Any other code only shows the server's msg. Every
                            // outcome ends the pull-to-refresh.
                            if(code.equals("200")) {
                                // Swaps in a new list, so any ticks not yet submitted are lost on
                                // refresh.
                                data = json.getList("data:pro_info");
                                // An empty list shows the no-projects text in place of the list.
                                if (data.size() == 0) {
                                    no_data.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                } else {
                                    no_data.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                }
                                mSwipeRefreshLayout.finishRefresh();
                                String name = json.getString("data:musician_info:m_name");
                                String icon = json.getString("data:musician_info:m_icon");
                                editName.setText(name);
                                // A null or empty icon keeps the avatar that is already shown.
                                if (icon != null && !icon.equals("")) {
                                    Glide.with(getBaseContext()).load(icon).into(avatar);
                                }
                                // The subclass sets the initial ticks before the adapter gets the
                                // list, so the first draw already shows them.
                                setDataItemSeletedStatus(data);
                                add_musicianAdapter.setNewData(data);
                            } else if("3008".equals(code)
                                    || "2005".equals(code)
                                    || "2012".equals(code)) {
                                mSwipeRefreshLayout.finishRefresh();
                                goLogin(json);
                            } else {
                                mSwipeRefreshLayout.finishRefresh();
                                Toast.makeText(getBaseContext(), json.getString("msg"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException e) {
                            // If the body cannot be read, only the refresh stops, and the views
                            // stay as they were.
                            e.printStackTrace();
                            mSwipeRefreshLayout.finishRefresh();
                        }
                    }
                });
    }

    /**
     * Musician id, kept in mid and sent with the avatar upload.
     */
    protected abstract String getMID();

    /**
     * Endpoint that completed posts the selection to.
     */
    protected abstract String getUrl();


    /**
     * JSON body for the init request.
     */
    protected abstract String getInitMusicianListParams();

    /**
     * Sets "is_relate" on each loaded item before it is shown.
     */
    protected abstract void setDataItemSeletedStatus(List<Map<String, Object>> data);

    /**
     * Clears the stored token, shows the server's msg and opens LoginActivity. This activity stays
     * in the back stack.
     */
    protected void goLogin(CodeJSON json) {
        UserManager.getInstance().clearToken();
        Toast.makeText(getBaseContext(), json.getString("msg"),
                Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    private void initContent(){
        rootView = (LinearLayout) findViewById(R.id.root_view);
        // A tap on the background hides the keyboard, as handled in onClick.
        rootView.setOnClickListener(this);
        editName = (EditText)findViewById(R.id.et_name);

        mSwipeRefreshLayout = (MaterialRefreshLayout)findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setSunStyle(true);
        mSwipeRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Each pull reruns the whole load, including the subclass's initial ticks.
                initData();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.content);
        LinearLayoutManager manager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        add_musicianAdapter = new AddMusicianAdapter();
        recyclerView.setAdapter(add_musicianAdapter);
        // Added once here, not in initData, which every pull-to-refresh runs again.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(SuperBaseAdapter adapter, View view, int position) {
                // Flips "is_relate" between "1" and "0". Since a missing value reads as "null",
                // which is not "1", an item without the key becomes "1" on its first tap.
                Map<String, Object> item = (Map<String, Object>) adapter.getData().get(position);
                if((item.get("is_relate") + "").equals("1")) {
                    item.put("is_relate", "0");
                } else  {
                    item.put("is_relate", "1");
                }
                // Redraws the whole list so the changed tick shows.
                adapter.notifyDataSetChanged();
            }
        });

        no_data = (TextView)findViewById(R.id.tv_no_project);

        finish = (Button)findViewById(R.id.bt_finish);
        finish.setOnClickListener(this);
    }

    /**
     * Returns a string resource id, passed to setText in initActionBar.
     */
    protected abstract int getTitleText();

    private void initActionBar(){
        ImageView mBack = (ImageView) this.findViewById(R.id.iv_back);
        mBack.setImageResource(R.mipmap.white_back);
        mBack.setOnClickListener(this);

        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(getTitleText());

        avatar = (CircleImageView)findViewById(R.id.iv_avatar);
        upload_avatat_hint = (TextView)findViewById(R.id.upload_avatar_hint);
        // A tap on the avatar opens the camera-or-gallery dialog through onClick.
        avatar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root_view:
                // The keyboard is closed only when it is showing.
                if(KeybordS.isSoftInputShow(this)) {
                    KeybordS.closeKeybord(editName, getBaseContext());
                }
                break;
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.iv_avatar:
                // The picker is offered only when external storage is available, because both
                // image files are written under PIC_SAVE_PATH.
                if(ChangeAvatarHelper.isSDCardAvaliable()) {
                    changeAvatarDialog().show();
                } else {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.external_storage_not_avaliable), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.bt_finish:
                completed();
                break;
        }
    }

    private Dialog changeAvatarDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.change_avatar_dialog_title)
                .setItems(new String[]{ getString(R.string.change_avatar_camera), getString(R.string.change_avatar_gallery) }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which follows the order of the item array: 0 is camera, 1 is gallery.
                        if(which == 0) {
                            File file = new File(PIC_SAVE_PATH,ORIGIN_PIC_NAME);
                            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            Uri imageUri = Uri.fromFile(file);
                            // The camera writes straight to file.png, so the result intent carries
                            // no image.
                            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(intentFromCapture, AVATAR_CAMERA);
                        } else if(which == 1){
                            Intent intentGallery = new Intent( Intent.ACTION_PICK, null );
                            intentGallery.setType( "image/*" );
                            startActivityForResult( intentGallery, AVATAR_GALLERY );
                        }
                    }
                });
        return builder.create();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String path;
        // For the camera the image is read from the fixed file path, not from the intent.
        if(requestCode == AVATAR_CAMERA) {
            if(resultCode == RESULT_OK) {
                path = PIC_SAVE_PATH + ORIGIN_PIC_NAME;
                new ExecuteBackPic().execute(path);
            }
        } else if(requestCode == AVATAR_GALLERY){
            if(resultCode == RESULT_OK) {
                // Above KitKat the static helper resolves the returned Uri to a path, and on older
                // versions the instance method does.
                if( Integer.parseInt( Build.VERSION.SDK ) > Build.VERSION_CODES.KITKAT){
                    path = ChangeAvatarHelper.getImageAbsolutePath(this, data.getData());
                } else {
                    path = changeAvatarHelper.getAbsoluteImagePath( this, data.getData() );
                }
                new ExecuteBackPic().execute(path);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
     }

    /**
     * Shows the progress dialog on the UI thread, decodes and compresses the picked file in the
     * background, then starts the upload back on the UI thread.
     */
    private class ExecuteBackPic extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            Bitmap bitmap = BitmapFactory.decodeFile(strings[0]);
            // Quality 100 is passed with the save folder and name, and the result is kept in
            // headFile for onPostExecute.
            headFile = changeAvatarHelper.getFileCompressImage(bitmap, 100, PIC_SAVE_PATH, PIC_NAME);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String s) {
            // The upload starts only after compression has finished.
            sendHeadFile(headFile);
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(SupterEditOrAddMusicianActivity.this);
            dialog.setMessage("正在修改头像，请稍等。。。");
            dialog.show();
        }
    }

    private void sendHeadFile(File file){
        // Sends the compressed file as the "data" form field, with the musician id in the "mid"
        // header.
        OkGo.post(getRootUrl() + URLConstant.CHANGE_AVATAR)
                .tag(this)
                .headers("mid", mid)
                .params("data", file)
                .execute(new JsonCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody, Call call, Response response) {
                        try {
                            String result = responseBody.string();
                            CodeJSON json = new CodeJSON().init(result);
                            if(json.getString("code").equals("200")) {
                                Toast.makeText(getBaseContext(), "上传成功", Toast.LENGTH_SHORT).show();
                                // The returned URL is shown at once, and the server path is kept
                                // in path.
                                path = json.getString("data:path");
                                String url = json.getString("data:url");
                                Glide.with(SupterEditOrAddMusicianActivity.this)
                                        .load(url)
                                        .into(avatar);
                                EventBus.post("update_fans_tag");
                                dialog.dismiss();
                            } else {
                                dialog.dismiss();
                                Toast.makeText(getBaseContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            dialog.dismiss();
                            // A body read failure dismisses the dialog and shows the network error
                            // text.
                            Toast.makeText(getBaseContext(), R.string.network_err, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    protected void completed(){
        // Trimmed, so a name of only spaces counts as empty and is rejected.
        name = editName.getText().toString().trim();
        if(!name.equals("") && name != null) {
            buffer = new StringBuffer();

            Map<String, Object> itemData;
            ArrayList<String> seletedList = new ArrayList<>();
            // 获取选中的项目ID与类型
            for (int i = 0; i < data.size(); i++) {
                itemData = data.get(i);
                if((itemData.get("is_relate") + "").equals("1")) {
                    // Each ticked item adds "p_id-type". For example, p_id 12 and type 1 give
                    // "12-1".
                    seletedList.add(itemData.get("p_id") + "-" + itemData.get("type"));
                }
            }

            // At least one project must be ticked before anything is sent.
            if(seletedList.size() == 0){
                Toast.makeText(getBaseContext(), getResources().getString(R.string.please_selected_project),
                        Toast.LENGTH_SHORT).show();
            } else {
                int seletedSize = seletedList.size();
                // Joins with commas and no trailing comma. For example, ["12-1","15-2"] becomes
                // "12-1,15-2".
                for(int i = 0; i < seletedSize; i++) {
                    if(i != seletedSize - 1) {
                        buffer.append(seletedList.get(i) + ",");
                    } else {
                        buffer.append(seletedList.get(i));
                    }
                }

                // getCompleteParams runs here, after name and buffer have been filled.
                OkGo.post(getUrl())
                        .tag(this)
                        .upJson(getCompleteParams())
                        .execute(new JsonCallback<ResponseBody>() {
                            @Override
                            public void onSuccess(ResponseBody responseBody, Call call, Response response) {
                                try {
                                    String result = responseBody.string();
                                    CodeJSON json = new CodeJSON().init(result);
                                    String code = json.getString("code");
                                    if(code.equals("200")) {
                                        Toast.makeText(getBaseContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                                        EventBus.post("update_fans_tag");
                                        // On success other screens are told to refresh, and this
                                        // screen closes.
                                        finish();
                                    } else if("3008".equals(code)
                                            || "2005".equals(code)
                                            || "2012".equals(code)) {
                                        goLogin(json);
                                    } else {
                                        Toast.makeText(getBaseContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (IOException e) {
                                    // A body read failure is only logged, and the screen stays
                                    // open.
                                    e.printStackTrace();
                                }
                            }
                        });

            }

        } else {
            Toast.makeText(getBaseContext(),  getResources().getString(R.string.musicain_name_is_not_null),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * JSON body for the submit, built after name and buffer are set.
     */
    protected abstract String getCompleteParams();
}

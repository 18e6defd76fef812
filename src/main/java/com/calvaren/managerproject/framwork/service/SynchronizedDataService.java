/*
 * Bound Android service that uploads queued tickets about once a minute and merges the server's
 * reply into the local ticket database. A client binds with station_id and root_url extras, then
 * calls SynBinder.synData to hand over the queue and start the Timer. Each tick goes through the
 * handler to commitData, while addToList grows the same queue as tagged events arrive. Unbinding
 * stops the ticks.
 */
package com.calvaren.managerproject.framwork.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.calvaren.managerproject.framwork.callback.JsonCallback;
import com.calvaren.managerproject.framwork.db.dao.TicketInfoDao;
import com.calvaren.managerproject.framwork.eventbus.Event;
import com.calvaren.managerproject.framwork.eventbus.EventBus;
import com.calvaren.managerproject.framwork.http.MHttpParams;
import com.calvaren.managerproject.framwork.http.URLConstant;
import com.calvaren.managerproject.framwork.utils.CodeJSON;
import com.calvaren.managerproject.framwork.utils.DateUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SynchronizedDataService extends Service {
    /**
     * Set in onBind from the intent; also part of the database name, performance_ plus this id.
     */
    private String station_id;
    private String root_url;
    /**
     * Pending tickets; synData replaces this with the caller's own list object, so both sides then
     * share one list.
     */
    private List<Map<String, Object>> tickets = new ArrayList<>();
    /**
     * Built without a Looper, so it uses the looper of the thread that creates the service and
     * moves Timer ticks off the Timer thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    commitData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the body from the current queue; the sync value is the live tickets list, read again
     * when toJson runs below.
     */
    private void commitData() {
                MHttpParams params = new MHttpParams()
                .putDataParams("station_id", station_id)
                .putDataParams("sync", tickets)
                .putDataParams("last_syn_timesteamp", DateUtils.getTimeStamp())
                .initParams();
        // What this request sends, so a 200 reply removes only these from the queue.
        final List<Map<String, Object>> sent = new ArrayList<>(tickets);
        // Posts to root_url followed by /check_ticket/sync with the JSON body; only the success
        // callback is overridden.
        PostRequest request = OkGo.post(root_url + URLConstant.DATA_SYN)
                .upJson(params.toJson());
        request.execute(new JsonCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body, Call call, Response response) {
                try {
                    String result = body.string();
                    CodeJSON json = new CodeJSON().init(result);
                    String code = json.getString("code");
                    // The server accepted the batch: remove the sent tickets from the queue
                    // (tickets queued since stay for the next tick), store the returned
                    // timestamp, and write the reply's tickets into the database named
                    // "performance_" + station_id.
                    if ("200".equals(code)) {
                        tickets.removeAll(sent);
                        // Listeners on ticket_clear_tag receive exactly the tickets just
                        // confirmed.
                        EventBus.post("ticket_clear_tag", sent);
                        EventBus.post("check_ticket_tag");
                        DateUtils.saveTimeStamp(json.getString("timestamp"));
                        List<Map<String, Object>> new_ticket = json.getList("data:new_ticket");
                        List<Map<String, Object>> have_syn_ticket = json.getList("data:have_syn_ticket");
                        // Both lookups use the same database name, so new tickets are added and
                        // already synced ones get their status updated by code in one store.
                        TicketInfoDao.getInstance(SynchronizedDataService.this, "performance_"+station_id).addAllTicket(new_ticket);
                        TicketInfoDao.getInstance(SynchronizedDataService.this, "performance_"+station_id).updateTicketStatusByCode(have_syn_ticket);
                    } else if ("3008".equals(code) || "2005".equals(code) || "2012".equals(code)) {
                        // these codes are ignored without a message
                    } else {
                        // Any other code shows the server's msg as a short toast.
                        Toast.makeText(getBaseContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    // If the body cannot be read, the queue is untouched and the same tickets go
                    // out again on the next tick.
                    e.printStackTrace();
                }
            }


        });
    }

    /**
     * Called for events tagged add_ticket_to_list_tag; appending here puts the ticket in the next
     * upload.
     */
    @Event(tag = "add_ticket_to_list_tag")
    public void addToList(Map<String, Object> ticketInfo) {
        tickets.add(ticketInfo);
    }

    private Timer mTimer = new Timer();
    /**
     * A TimerTask can be scheduled only once, so a second startLoop on this service throws
     * IllegalStateException.
     */
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    };

    private void startLoop() {
        if (mTimer != null) {
            // Runs first at once, then with a fixed 60000 ms delay between runs.
            mTimer.schedule(mTimerTask, 0, 1000 * 60);
        }
    }

    /**
     * Returned from onBind; clients call synData on it.
     */
    private final IBinder binder=new SynBinder();
    SynBinder mySynbinder=new SynBinder();
    public SynchronizedDataService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Read from the binding intent; synData's own station_id and root_url arguments only gate
        // the loop and are not stored.
        station_id=intent.getStringExtra("station_id");
        root_url=intent.getStringExtra("root_url");
        return binder;
    }
    public interface ServiceInterFace{
        void synData(String station_id, String root_url, List<Map<String, Object>> tickets);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops further sync ticks and ends the Timer's thread. This task cannot be scheduled
        // again afterwards.
        mTimerTask.cancel();
        mTimer.cancel();
        return super.onUnbind(intent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        onDestroy();
    }

    public class SynBinder extends Binder implements ServiceInterFace{

        @Override
        public void synData(String station_id, String root_url, List<Map<String, Object>> tickets) {
            SynchronizedDataService.this.tickets = tickets;
            // Without both arguments the queue is still swapped but no ticks are scheduled.
            if (station_id != null && root_url != null) {
                startLoop();
            }
        }
        /**
         * Gives callers in the same process direct access to the service object.
         */
        public Service getService () {
            return SynchronizedDataService.this;
        }
    }
}

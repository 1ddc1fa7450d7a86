/*
 * Keeps a saved list of event names so that each name is reported only once, across app runs. The
 * single instance is built on the first getInstance call and loads the list from SpUtil as a JSON
 * string array. checkAndTrack then answers for each name; for a new name it appends it and writes
 * the whole list back as JSON under the same key. Names containing "dup" skip the list and are
 * never stored.
 */
package com.pn.sdk.analytics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pn.sdk.util.PnLog;
import com.pn.sdk.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户标识类-事件统计（首次统计）
 */
public class EventHelper {
    private static volatile EventHelper instance = null;
    /**
     * Raw list of event names; indexOf compares with equals, so a match needs the exact same
     * string.
     */
    private List trackedEvents;
    /**
     * SpUtil key under which the JSON array of tracked names is read at construction and written
     * on every save.
     */
    private String trackedKey = "envent_tracked";


    //私有构造函数（从sp读取已统计的事件列表）
    private EventHelper(){
        PnLog.verbose("PnSDK EventHelper","**--EventHelper()--**");

        // Empty default when nothing was saved. Gson returns null for an empty string, so a first
        // run ends in the else branch below with a fresh list.
        String trakedEventStr = (String)SpUtil.get(trackedKey, "") ;
        PnLog.debug("PnSDK EventHelper", "EventHelper()>> SP getTrackedEnvent: " + trakedEventStr);

        try{
            Gson gson = new Gson();
            // Malformed JSON throws here and leaves trackedEvents null, which the check below also
            // replaces with an empty list.
            trackedEvents = gson.fromJson(trakedEventStr, new TypeToken<List<String>>(){}.getType());
        }catch (Exception e){
            e.printStackTrace();
            PnLog.error("PnSDK EventHelper", "保存已统计事件的json串转换成List时发生异常！");
        }

        // A saved but empty array is replaced as well, so after construction the list is never
        // null.
        if(trackedEvents!=null && trackedEvents.size()>0){
            PnLog.debug("PnSDK EventHelper", "EventHelper()>> SP getTrackedEnventList size " + trackedEvents.size());
        }else {
            trackedEvents = new ArrayList<>();
            PnLog.debug("PnSDK EventHelper", "EventHelper()>> " +
                    "SP trackedEnventList is null , 实例化trackedEnventList ");
        }
    }

    public static EventHelper getInstance(){
        PnLog.verbose("PnSDK EventHelper", "EventHelper getInstance");
        // Double-checked locking; instance is volatile, so no thread sees it half built.
        if (instance == null) {
            synchronized(EventHelper.class){
                if (instance == null) {
                    instance = new EventHelper();
                }
            }
        }
        return instance;
    }


    // 判断是否跟踪：如果已跟踪则返回不再跟踪true，未统计则在TrackedEvents里记录eventName，并返回继续跟踪false
    public boolean checkAndTrack(String eventName){
        PnLog.verbose("PnSDK EventHelper", "**--check hasTrack()--**");

        // Example: "level_dup_5" returns false here on every call and is never added, so it is
        // reported each time. An empty name skips this test and is tracked once like any other
        // name.
        if(!eventName.isEmpty() && eventName.contains("dup")){
            PnLog.debug("PnSDK EventHelper", "eventName contains dup , return false");
            return false;
        }

        if(trackedEvents != null){
            // Example: with saved ["login"], checkAndTrack("login") returns true;
            // checkAndTrack("pay") adds "pay", saves ["login","pay"] and returns false.
            if(trackedEvents.indexOf(eventName) != -1){
                //trackedEvents中存在：eventName，返回不再跟踪
                PnLog.debug("PnSDK EventHelper", "已统计，取消执行跟踪事件：" + eventName);
                return true;
            }
        }

        PnLog.debug("PnSDK EventHelper", "trackedEnventList add eventName: " + eventName);
        trackedEvents.add(eventName);
        // Saving right after the add keeps the stored list in step, so the next process start
        // still skips this name.
        saveTrackedEvents();

        //trackedEventList未添加， 未跟踪则继续跟踪
        return false;
    }


    /*
    保存统计的事件进SP
     */
    private void saveTrackedEvents(){
        PnLog.verbose("PnSDK EventHelper", "**--saveTrackedEnventToSP()--**");

        // After checkAndTrack's add the list holds at least one name, so on that path this early
        // return does not fire.
        if(trackedEvents == null||trackedEvents.size()==0){
            PnLog.debug("PnSDK EventHelper", "saveTrackedEnventToSP()>> " +
                    "trackedEnventList is null, return");
            return;
        }

        // Stays empty if Gson fails, and that empty string is still written below over the stored
        // list; the next construction then starts from an empty list.
        String trakedEventStr = "";
        try{
            String jsonStr = null;
            try{
                jsonStr = new Gson().toJson(trackedEvents);
            }catch (Exception e1){
                e1.printStackTrace();
                PnLog.error("PnSDK EventHelper", "保存已统计事件的List对象转换成json串时发生异常");
            }
            if(jsonStr!=null){
                trakedEventStr = jsonStr.toString();
                PnLog.debug("PnSDK EventHelper", "saveTrackedEnventToSP()>> " +
                        "trakedEventStr: " + trakedEventStr);
            }else {
                PnLog.debug("PnSDK EventHelper", "saveTrackedEnventToSP()>> " +
                        "trakedEventList to Object faild! ");
            }

        }catch (Exception e){
            PnLog.debug("PnSDK EventHelper", "saveTrackedEnventToSP()>> " +
                    "trakedEventList to String faild! ");
        }

        PnLog.info("PnSDK EventHelper", "saveTrackedEnventToSP()>> " +
                "sp save trackedEventStr: " + trakedEventStr);
        SpUtil.put(trackedKey, trakedEventStr);
    }

}

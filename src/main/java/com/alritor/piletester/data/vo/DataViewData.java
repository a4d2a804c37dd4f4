/*
 * Reads a measurement file into ViewerData records and turns the records that have coordinates
 * into a JSONArray for a viewer. Utils.readArrayToProperty returns one string per stored line, and
 * each line becomes one record. init runs the two steps in order. makeDataToJsonArray loops up to
 * size, which only makeViewerDataSet sets, so the read must come first.
 */
package com.alritor.piletester.data.vo;

import android.util.Log;

import com.alritor.piletester.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataViewData {

    public ArrayList<ViewerData> viewrDataList;
    /**
     * Count of lines read, used as the loop bound in both methods.
     */
    public int size;

    public void init(String measureFilePath){
        makeViewerDataSet(measureFilePath);
        makeDataToJsonArray();
    }

    /* 계측파일 데이터 가져옴 */
    public void makeViewerDataSet(String measureFilePath){
        viewrDataList = new ArrayList<ViewerData>();
        try {
            ArrayList<String> list = Utils.readArrayToProperty(measureFilePath);
            Log.w("TAG", "readArrayToProperty result start");
            size = list.size();
            for(int i=0; i<size; i++){
                // Fields are separated by "||", and each line needs at least seven of them or the
                // indexing below throws.
                String[] strArr = list.get(i).split("\\|\\|");
                ViewerData viewerData = new ViewerData();
                // The stored order is blow, avg, result, lat, lon, emailSended and then no, so
                // index 6 comes first to match setData's parameter order.
                viewerData.setData(strArr[6],strArr[0],strArr[1],strArr[2],strArr[3],strArr[4],strArr[5]);
                viewrDataList.add(viewerData);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public JSONArray makeDataToJsonArray(){
        JSONArray arr = new JSONArray();
        for(int i=0; i<size; i++){
            JSONObject obj = new JSONObject();
            try {
                // Records with "-" for either coordinate (no position) are skipped; lat becomes
                // "y" and lon becomes "x", so the array can hold fewer entries than size.
                if(viewrDataList.get(i).lat.equals("-") || viewrDataList.get(i).lon.equals("-")) continue;
                obj.put("y",viewrDataList.get(i).lat);
                obj.put("x",viewrDataList.get(i).lon);
                obj.put("id",viewrDataList.get(i).no);
                obj.put("val",viewrDataList.get(i).avg);
                obj.put("result", viewrDataList.get(i).result);
                arr.put(obj);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arr;
    }

    /* Viewer용 데이터셋 */
    public class ViewerData {

        public String no;
        public String blow;
        public String avg;
        public String result;
        public String emailSended;
        public String lat;
        public String lon;

        public void setData(String no, String blow, String avg, String result, String lat, String lon, String emailSended){
            this.no = no;
            this.blow = blow;
            this.avg = avg;
            this.result = result;
            this.lat = lat;
            this.lon = lon;
            this.emailSended = emailSended;
        }

    }
}

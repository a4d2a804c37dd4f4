/*
 * Holds process-wide static state that screens read and write directly. This covers the current
 * activity, measurement mode, location, names, project folder paths, pile numbering, hammer codes,
 * camera and scan sizes, mail settings and data-type tags. Folder paths are built in a chain:
 * setProjectName derives the project path from DIR_PILETESTER, and setProjectArea appends the area
 * to whatever DIR_PROJECT_NAME_PATH holds at that moment, so the name must be set first.
 */
package com.alritor.piletester.util;

import android.graphics.Rect;
import android.location.Location;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Range;

import java.io.File;

public class Const {
    public enum MEASURES {REBOUND, PENETRATION};
    public static FragmentActivity ACTIVITY;     // 프레그먼트 액티비티
    public static MEASURES MEASUREWHAT; // 반발경도 or 관입시험
    public static Location CURRENT_LOC;
    public static String SUPERINTENDENT; //현장대리인, 감독공무원 이름
    public static int ZOOM; //Zoom 값
    public static Range TARGET_FPS_RANGE; //카메라 FPS 범위 값
    public static boolean IS_REPORT; //보고서 작성 activity용
    public static String  EXTERNAL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Computed once at class load from EXTERNAL_PATH; reassigning EXTERNAL_PATH later leaves this
     * unchanged.
     */
    public static String  DIR_PILETESTER = EXTERNAL_PATH + File.separator + "gmx.pile.tester";
    public static String  DIR_PROJECT_NAME = null;
    public static String  DIR_PROJECT_NAME_PATH = "";
    public static String  DIR_PROJECT_AREA = null;    //업무구역
    public static String  DIR_PROJECT_AREA_PATH = null;     //업무구역 경로
    public static String  DEFAULT_FOLDER_DATA_LOG = "log";
    public static String  SUPERVISOR = ""; //감독관 이름
    public static String  PILE_NUMBER = ""; //태핑번호
    public static String  PILE_NUMBER_DSP = ""; //화면표시 태핑번호
    public static int     PILE_NUMBER_SERIESE = 0; //태핑번호 시리즈
    /**
     * Starts as the drop code; the three codes below are 0, 1 and 2.
     */
    public static int     HAMMER_TYPE = 0;
    public static int     HAMMER_TYPE_DROP = 0;
    public static int     HAMMER_TYPE_ASSIST = 1;
    public static int     HAMMER_TYPE_HYD = 2;
    public static boolean BUTTON_CONTROL = true;
    public static String  FROM_MAIL = "sender@mail.example";
    public static String  MAIL_PWD  = "MAIL_PASSWORD_PLACEHOLDER";
    public static String  MAIL_SMTP_HOST = "smtp.mail.example";
    public static int     MAIL_SMTP_PORT = 587;
    public static int     PREVIEW_WIDTH  = 1080;
    public static int     PREVIEW_HEIGHT = 1920;
    public static int     CAMERA_WIDTH  = 1920;
    public static int     CAMERA_HEIGHT = 1080;
    /**
     * Left, top, right, bottom: a 650 by 1000 box with 215 on each side of 1080 and 460 above and
     * below within 1920, so it sits centred in the preview size.
     */
    public static Rect    SCAN_AREA = new Rect(215,460,865,1460);
    public static String  PREFERENCE = "gmx.domari.sharedpreference";
    public static String  DATA_TYPE_SV = "sv";                  //SONOVISION
    public static String DATA_TYPE_SV_REB = "sv+reb";          //SONOVISION, REBOUND
    public static String DATA_TYPE  = DATA_TYPE_SV;

    public static void setActivityContext(FragmentActivity ctx) {
        ACTIVITY = ctx;
    }

    public static boolean setProjectName(String project){
        if(project == null) project = "";
        // Null and blank names return false and leave both fields as they were; a valid name is
        // stored untrimmed.
        if(project.trim().equals("")) return false;

        DIR_PROJECT_NAME = project;
        DIR_PROJECT_NAME_PATH = Const.DIR_PILETESTER + File.separator + DIR_PROJECT_NAME;
        return true;
    }

    public static boolean setProjectArea(String area){
        if(area == null) area = "";
        if(area.trim().equals("")) return false;
        DIR_PROJECT_AREA = area;
        // Uses the current project path: before any setProjectName call it is empty, so this
        // yields the separator followed by the area. Setting a new project later does not refresh
        // this path.
        DIR_PROJECT_AREA_PATH = DIR_PROJECT_NAME_PATH + File.separator + DIR_PROJECT_AREA;
        return true;
    }


}

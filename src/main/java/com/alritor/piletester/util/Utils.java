/*
 * Static helpers for an Android app that keeps per-pile files. They delete and rename the PDFs of
 * one pile, recursively remove directories, and keep a key-value store in "manager.properties"
 * under a given folder. They also write and read comma-separated files in the MS949 encoding, and
 * show dialogs and toasts and check names, emails and connectivity. Every properties helper
 * reloads the whole file, changes it in memory and, when writing, stores it all again. Measurement
 * keys have the form pile + "__" + n: getSeriesKey picks the next free one, getPlainPile strips
 * the suffix, and readArrayToProperty lists the entries while skipping the metadata keys and the
 * "NEXT__" counters. The only shared state is the cached toast used by showToastLong.
 */
package com.alritor.piletester.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alritor.piletester.R;
import com.alritor.piletester.util.security.SHA;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * One toast reused by showToastLong; it is created with the first context passed in and kept
     * for later calls.
     */
    private static Toast sToast;

    /**
     * Returns true below Android 6.0, where permissions are granted at install. It also returns
     * true when context or permissions is null, and otherwise false at the first permission not
     * granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns true if the path already exists, whether it is a directory or not. When it is
     * missing and create is set, mkdirs builds it with any missing parents and true is returned;
     * otherwise false.
     */
    public static boolean chkExitsDirectory(File file, boolean create) {
        boolean exits = false;

        if (file.exists()) {
            exits = true;
        } else if (!file.exists()) {
            if (create) {
                file.mkdirs();
                exits = true;
            }
        }

        return exits;
    }

    /**
     * Returns true only if the file already existed. Otherwise, when create is set, it is created
     * and emptied, and false is still returned.
     */
    public static boolean chkExitsFile(File file, boolean create) {
        boolean exits = false;

        if (file.exists()) {
            exits = true;
        } else if (create) {
            try {
                    file.createNewFile();
                    // The file was just created, so this truncation leaves it empty through the
                    // same path used by other callers.
                    resetFile(file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.out.println("Non file!@");
        }

        return exits;
    }

    //디렉토리와 그 안의 모든 파일, 하위 디렉토리를 재귀적으로 삭제한다. (디렉토리가 없으면 false)
    public static boolean chkRemoveFile(File file, boolean chefk) {
        // 디렉토리가 존재하지 않는 경우
        if (file.exists() == false) {
            return false;

            // 디렉토리가 존재한다면
        } else {
            // 파일 리스트 생성
            File[] fileList = file.listFiles();
            // Each child directory is removed by a recursive call before this directory's own
            // delete, which only succeeds once it is empty.
            for (File tempFile : fileList) {
                // tempFile이 디렉토리인 경우
                if (tempFile.isDirectory()) {
                    chkRemoveFile(new File(tempFile.getAbsolutePath()), true);
                    // tempFile이 파일인 경우
                } else {
                    tempFile.delete();
                }
            }
            // 내부 파일을 모두 지운 뒤 디렉토리 삭제
            file.delete();
            return true;
        }
    }

    /**
     * Opening a PrintWriter on the path truncates an existing file or creates a new one, so the
     * file ends up empty. False is returned only when the file cannot be opened.
     */
    public static Boolean resetFile(String targetFilePath){
        //파일 내용을 비움
        try {
            PrintWriter writer = new PrintWriter(targetFilePath);
            //file write는 값을 이어붙이는 식이라 이부분에서 기존 값을 리셋해줌
            writer.print("");
            writer.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Deletes depth first: every child is removed before the directory itself. The first child
     * that fails stops the walk and returns false, and children already deleted stay deleted. A
     * plain file goes straight to delete.
     */
    public static boolean deleteDir(File dir) {
        if(dir != null && dir.isDirectory()){
            String[] children = dir.list();
            for(int i=0 ; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if(!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Removes only the two files of one pile from the folder: for pile "P1" these are "P1.pdf" and
     * "P1_raw.pdf". Other files are left alone.
     */
    public static void deleteFile(String rFolder, String pile) {
        File folder = new File(rFolder);
        File[] files = folder.listFiles();
        String checker = pile + ".pdf";
        String checker_raw = pile + "_raw" + ".pdf";
        String fileName;

        if (files.length > 0) {
            for (File file : files) {
                fileName = file.getName();

                if (fileName.equals(checker) || fileName.equals(checker_raw)) {
                    file.delete();
                }
            }
        }
    }

    /**
     * With change false, each matching file gets a "Temp_" prefix. With change true, the prefixed
     * files lose it again: pile "P1" renames Temp_P1.pdf to P1.pdf. A failure stops the loop, but
     * renames already done stay.
     */
    public static void renameFile(String rFolder, String pile, boolean change) {
        File folder = new File(rFolder);
        File[] files = folder.listFiles();
        String fileName;
        String checker = pile + ".pdf";
        String checker_raw = pile + "_raw" + ".pdf";
        try {
            if (files.length > 0) {
                if (change) {
                    for (File file : files) {
                        fileName = file.getName();
                        if (fileName.equals("Temp_" + checker) || fileName.equals("Temp_" + checker_raw)) {
                            // "Temp_P1.pdf".split("Temp_") gives ["", "P1.pdf"], so index 1 is the
                            // name without its prefix.
                            String strFileName[] = fileName.split("Temp_");
                            file.renameTo(new File(rFolder + "/" + strFileName[1]));
                        }
                    }
                } else {
                    for (File file : files) {
                        fileName = file.getName();
                        if (fileName.equals(checker) || fileName.equals(checker_raw)) {
                            file.renameTo(new File(rFolder + "/Temp_" + fileName));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getPreferenceString(String key, String value) {
        // Const.ACTIVITY must be set before either preference helper runs, since both open the
        // private preference file through it.
        SharedPreferences prefs = Const.ACTIVITY.getSharedPreferences(Const.PREFERENCE, Activity.MODE_PRIVATE);

        return prefs.getString(key, value);
    }

    public static void setPreference(String key, String value) {
        SharedPreferences prefs = Const.ACTIVITY.getSharedPreferences(Const.PREFERENCE, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putString(key, value);
        // commit writes synchronously, so the value can be read back as soon as this returns.
        edit.commit();
    }


    /*
       Dialog
    */
    public static AlertDialog getProgressDialog(Context context, String text) {
        // Builds the dialog content in code: a horizontal row with a spinner tinted
        // highlight_blue, followed by the message text.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(50, 50, 50, 50);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(params);

        int color = context.getResources().getColor(R.color.highlight_blue);
        int color_text = context.getResources().getColor(R.color.info_label);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // The right padding of 50 keeps the spinner apart from the text next to it.
        progressBar.setPadding(0, 0, 50, 0);
        progressBar.setLayoutParams(params);
        progressBar.setIndeterminate(true);
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(color_text);
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setLayoutParams(params2);

        linearLayout.addView(progressBar);
        linearLayout.addView(textView);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // This builder flag is overridden by the setCancelable(false) applied to the created
        // dialog, so back presses and outside touches do not dismiss it.
        builder.setCancelable(true);
        builder.setView(linearLayout);

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        // After create, the window is sized to wrap its content, so the dialog shrinks to the
        // spinner and text instead of the default dialog width.
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(layoutParams);
        }

        return dialog;
    }

    /**
     * @description : 측정값 저장하기
     * @param : Map을 통해서 value값을 저장한다.
     */
    public static void writeToProperty(String targetFilePath, Map<String, String> o) {
        // The store always lives at targetFilePath/manager.properties, and a missing file is
        // created empty before it is loaded.
        File flagFile = new File(targetFilePath, "manager.properties");

        try {
            if (!flagFile.exists())
                flagFile.createNewFile();

            LinkedProperties prop = new LinkedProperties(true);
            FileInputStream fis = new FileInputStream(flagFile);
            // Loading must finish before the FileOutputStream below is opened, because opening it
            // truncates the file and any entry not yet read would be lost.
            prop.load(new InputStreamReader(fis, "UTF-8"));
            fis.close();

            Set<String> keys = o.keySet();
            // Keys from the map replace existing values; keys not in the map keep their stored
            // values.
            for (String key: keys) {
                prop.put(key, o.get(key));
            }

            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(flagFile), "UTF-8");
            prop.store(writer, "Property Test");
            writer.close();
            Log.d("prop", "write success");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Single-entry form of the method above: the same load, replace and store, applied to one key.
     */
    public static void writeToProperty(String targetFilePath, String key, String value) {
        File flagFile = new File(targetFilePath, "manager.properties");

        try {
            if (!flagFile.exists())
                flagFile.createNewFile();

            LinkedProperties prop = new LinkedProperties(true);
            FileInputStream fis = new FileInputStream(flagFile);
            prop.load(new InputStreamReader(fis, "UTF-8"));
            fis.close();

            prop.put(key, value);

            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(flagFile), "UTF-8");
            prop.store(writer, "Property Test");
            writer.close();
            Log.d("prop", "write success");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @description : 이메일 전송 성공 이후에 이메일 전송 여부 1로 추가해주기
     * @param : 이메일 성공 시 이메일 전송한 말뚝에 대하여 에메일 전송 1
     */
    public static void EmailWriteToProperty(String targetFilePath, List<String> keys) {
        File flagFile = new File(targetFilePath, "manager.properties");

        try {
            if (!flagFile.exists())
                flagFile.createNewFile();

            LinkedProperties prop = new LinkedProperties(true);
            FileInputStream fis = new FileInputStream(flagFile);
            prop.load(new InputStreamReader(fis, "UTF-8"));
            fis.close();

            // For each key, only the last "||" field of the stored value is replaced with "1". For
            // example "3.2||A||0" splits into [3.2, A, 0] and is rebuilt as "3.2||A||1". A missing
            // key reads as "", which splits into one empty token, so the new value is just "1".
            for (int i=0;i<keys.size();i++) {
                String key = keys.get(i);
                String value = prop.getProperty(key, "");
                String tokens[] = value.split("\\|\\|");

                String orginValue = "";

                for (int j=0;j<tokens.length-1;j++)
                    orginValue += tokens[j] + "||";

                orginValue += "1";
                prop.put(key, orginValue);
            }

            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(flagFile), "UTF-8");
            prop.store(writer, "Property Test");
            writer.close();
            Log.d("prop", "write success");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @description : property에 저장된 값 불러오기 (LinkedProperties로 처리)
     * @param : key -> 가져올 value의 키 값
     * @return : value값을 String타입으로 리턴
     */
    public static String readToProperty(String targetFilePath, String key) throws IOException {
        // If the file is missing it is created empty, and an IOException from that step reaches
        // the caller. Read failures after that are caught, and the method then returns "".
        String value = "";
        File flagFile = new File(targetFilePath, "manager.properties");
        if (!flagFile.exists())
            flagFile.createNewFile();

        try {
            FileInputStream fis = new FileInputStream(flagFile);
            Properties prop = new LinkedProperties(false);
            prop.load(new InputStreamReader(fis, "UTF-8"));
            fis.close();
            value = prop.getProperty(key, "");
            Log.d("prop", "read success");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }
    /**
     * Same as the method above, except that value2 is returned when the key is absent.
     */
    public static String readToProperty(String targetFilePath, String key, String value2) throws IOException {
        String value = "";
        File flagFile = new File(targetFilePath, "manager.properties");
        if (!flagFile.exists())
            flagFile.createNewFile();

        try {
            FileInputStream fis = new FileInputStream(flagFile);
            Properties prop = new LinkedProperties(false);
            prop.load(new InputStreamReader(fis, "UTF-8"));
            fis.close();
            value = prop.getProperty(key, value2);
            Log.d("prop", "read success");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns one string per measurement entry, built as value + "||" + key. For example key
     * "P1__2" with value "3.1||0" gives "3.1||0||P1__2". The removals touch only this in-memory
     * copy and the file is never stored, so the entries stay on disk.
     */
    public static ArrayList<String> readArrayToProperty(String targetFilePath) throws IOException {
        File flagFile = new File(targetFilePath, "manager.properties");
        if (!flagFile.exists())
            flagFile.createNewFile();
        ArrayList<String> result = new ArrayList<>();
        try {
            FileInputStream fis = new FileInputStream(flagFile);
            LinkedProperties prop = new LinkedProperties(true);
            prop.load(new InputStreamReader(fis, "UTF-8"));
            fis.close();
            // These fixed keys hold project and status data rather than measurements, so they are
            // dropped before the keys are listed.
            prop.remove("emailSended");
            prop.remove("pileIndex");
            prop.remove("projectName");
            prop.remove("projectArea");
            prop.remove("supervisor");
            prop.remove("superintendent");
            prop.remove("email");
            prop.remove("lastMeasure");

            //역순 설정
            prop.reverse = true;

            // The reverse flag was set above, before this enumeration is taken, so it applies to
            // the order in which the keys come back.
            Enumeration<Object> keys = prop.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                // Keys containing "NEXT__" are the per-pile series counters read by getSeriesKey,
                // not measurements.
                if(key.contains("NEXT__")) {
                    continue;
                }

                result.add(prop.getProperty(key, "") + "||" + key);
            }

            prop.clear();
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * @description : 리바운드 측정값 생성
     * @param : 리바운드 값, 피치값, 측정 회수, 말뚝이름
     */
    public static void createReboundCSV(ArrayList<Float> rebound_value, String target, double[] commonPoint, int fps, String failRate) {
        // The file is opened in append mode, so each call adds another block. Each block has
        // "x,y" of the common point, the fps, the failed/total frame count, then "1,v1", "2,v2"
        // and so on.
        target = target + ".csv";
        try {
            // The boolean true opens the file for append, so earlier blocks in the same file are
            // kept.
            FileOutputStream fileOutputStream = new FileOutputStream(target, true);
            // MS949 is a Korean Windows code page; the other CSV helpers read and write with the
            // same charset.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fileOutputStream, "MS949"));
            PrintWriter fw = new PrintWriter(writer, true);
            fw.write(commonPoint[0] + "," + commonPoint[1] + "\n");
            fw.write(fps + "\n");
            fw.write(failRate + "\n");
            for (int i = 0; i < rebound_value.size(); i++) {
                // Readings are numbered from 1, so the first value is written as "1,<value>".
                fw.write((i + 1) + "," + rebound_value.get(i) + "\n");
            }
            fw.close();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //엑셀에 넣기위해서 list에 저장된 값들을 저장하는 함수 (읽는곳, 쓰는곳, 리스트)
    public static void createTotalCSV(ArrayList<String> categoryList, String path) {
        // Overwrites path/result.csv with a single line. The items are joined with no separator
        // and then one newline is added, so each item must already carry its own commas.
        try {
            String file_path = path + "/result.csv";
            FileOutputStream fileOutputStream = new FileOutputStream(file_path, false);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fileOutputStream, "MS949"));
            for (int i = 0; i < categoryList.size(); i++) {
                writer.write(categoryList.get(i));
            }
            writer.write("\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes each inner list as one comma-joined line and replaces the whole file. The last cell
     * is read at index size-1 and written without a trailing comma, so every row needs at least
     * one cell. For example [["a","b"],["c"]] becomes "a,b\nc\n".
     */
    public static void writeTotalCSV(List<List<String>> dataList, String path) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(path, false);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fileOutputStream, "MS949"));
            PrintWriter fw = new PrintWriter(writer, true);

            for(int i=0; i<dataList.size(); i++){
                for(int j=0; j<dataList.get(i).size()-1; j++){
                    fw.write(dataList.get(i).get(j) + ",");
                }
                fw.write(dataList.get(i).get(dataList.get(i).size()-1));
                fw.write("\n");
            }
            fw.close();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each line becomes a list of its comma-separated fields. Any failure, including a missing
     * file, returns null rather than an empty list.
     */
    public static List<List<String>> readTotalCSV(String path) {
        File file = new File(path);

        List<List<String>> arr = new ArrayList<>();
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "MS949"));
            String data = null;

            //정보
            while ((data = reader.readLine()) != null) {
                // Arrays.asList gives a fixed-size list, so cells can be replaced with set but not
                // added or removed. String.split also drops trailing empty fields, so "a,b,,"
                // yields only [a, b].
                arr.add(Arrays.asList(data.split(",")));
            }
            reader.close();
        } catch (Exception e){
            e.printStackTrace();
            arr = null;
        }
        return arr;
    }

    /**
     * @description : 리스트에서 수정된 값 설정하는 함수
     * @param : realPath 저장할 위치, response_project 응답 받아온 프로젝트 정보, response_pile 응답 받아온 말뚝 정보
     */
    public static void modifyTotalCSV(String realPath, String response_project, String response_pile) {
        File file = new File(realPath);

        List<List<String>> arr = new ArrayList<>();
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "MS949"));
            String data = null;

            //정보
            while ((data = reader.readLine()) != null) {
                arr.add(Arrays.asList(data.split(",")));
            }
            reader.close();

            //프로젝트 값 설정
            arr.get(0).set(4, response_project);
            //말뚝 값 설정
            arr.get(1).set(4, response_pile);
            writeTotalCSV(arr, realPath);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resolves a string resource through the given context's resources.
     */
    public static String getString(Context context, int id) {
        return context.getResources().getString(id);
    }

    /**
     * @description : SHA256 암호화 처리 (String 문자열로 들어갔을 때 암호화 처리하기)
     * @param : 암호화할 문자열
     * @return : 암호화 된 문자열
     */
    public static String EncryptParams(String value) {
        // Returns null instead of throwing when SHA.enc256 raises any exception, so callers must
        // handle a null result.
        try {
            return SHA.enc256(value);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rejects null, blank, and any name containing one of : \ / % * ? | " < >. For example "a%b"
     * is invalid here, while validateFileName accepts it because its set has no '%'.
     */
    public static boolean isValidFileName(String name) {
        if (name == null || name.trim().length() == 0)
            return false;

        Pattern p = Pattern.compile("[:\\\\/%*?:|\"<>]");
        Matcher m = p.matcher(name);
        return !(m.find());
    }

    /**
     * A null or empty value is rejected before the platform email pattern runs, and the pattern
     * must match the whole text.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /*Toast 출력처리*/
    public static final void showCustomToast(Activity activity, Context context, String msg) {
        // Each call inflates R.layout.view_toast and builds a new Toast, so repeated calls queue
        // separate toasts.
        LayoutInflater inflater = activity.getLayoutInflater();
        View findToast = inflater.inflate(R.layout.view_toast, null);
        TextView tv_toast = (TextView) findToast.findViewById(R.id.tv_view_toast);
        tv_toast.setText(msg);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(findToast);
        toast.show();
    }
    /**
     * Same as the method above, but x and y offset the toast from the vertical center.
     */
    public static final void showCustomToast(Activity activity, Context context, String msg, int x, int y) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View findToast = inflater.inflate(R.layout.view_toast, null);
        TextView tv_toast = (TextView) findToast.findViewById(R.id.tv_view_toast);
        tv_toast.setText(msg);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, x, y);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(findToast);
        toast.show();
    }
    /**
     * A standard text toast, centered vertically, with a new instance on every call.
     */
    public static final void showToast(Context ctx, String msg){
        Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * Reusing the cached toast means a new message replaces the text of the one on screen instead
     * of queueing behind it. Only the first call's context is used to create the toast.
     */
    public static final void showToastLong(Context ctx, String msg){
        if(sToast == null){
            sToast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
        }else{
            sToast.setText(msg);
        }
        sToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        sToast.show();
    }

    /**
     * Formats the current time with the given SimpleDateFormat pattern in the default locale and
     * time zone. java.sql.Date keeps the full millisecond value, so time fields in the pattern are
     * filled in too.
     */
    public static String getTime(String format) {
        long mNow;
        java.sql.Date mReDate;
        SimpleDateFormat mFormat = new SimpleDateFormat(format);

        mNow = System.currentTimeMillis();
        mReDate = new java.sql.Date(mNow);

        // 포맷팅 정의
        return mFormat.format(mReDate);
    }

    /**
     * Sums the lengths of the listed paths, with missing paths adding 0. For example, an existing
     * 100-byte file plus a missing path gives 100.
     */
    public static long sizeCalculation(String[] deleteData) {

        long tempSize = 0;
        long file_size = 0;
        for(int i=0;i<deleteData.length;i++) {
            File file = new File(deleteData[i]);
            if(file.exists()) {
                tempSize = file.length();
                file_size += tempSize;
            } else {
                tempSize = 0;
                file_size += tempSize;
            }
        }

        // 값을 return 한다.
        return file_size;
    }

    // network connection 상태를 알려주는 함수. (1: wifi, 2: mobile, 3: 연결 없음)
    public static int getConnectivityStatus(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // An active network of any other type, such as Ethernet, also falls through and returns 3.
        if (null != activeNetwork) {

            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            }
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){
                return 2;
            }
        }
        return 3;
    }

    /**
     * Forces the array to exactly 9 entries. A length of 7 gains two "" entries at the end, a
     * length of 12 keeps only the first 9, and a length of 9 returns the same array object without
     * copying it.
     */
    public static String[] resizedArray(String[] invalid){
        String[] result;
        final int valid_length = 9;

        int invalid_length = invalid.length;
        if(invalid_length!=valid_length){
            result = new String[valid_length];
            for(int i=0;i<result.length;i++){
                if(i<invalid_length){
                    result[i] = invalid[i];
                }else{
                    result[i] = "";
                }
            }
        }
        else{
            result = invalid;
        }
        return result;
    }

    /**
     * 파일 이름 유효성 검사
     * @param fileName 검사할 파일 이름
     * @return 오류 메시지 (유효하면 null)
     */
    public static String validateFileName(String fileName) {
        // The checks run in order and the first failure's message is returned. Null means the name
        // passed every check.
        if (fileName == null || fileName.trim().isEmpty()) {
            return "파일 이름을 입력해주세요.";
        }

        // 금지된 문자 확인 (Windows/Unix 공통 위험 문자)
        // \ / : * ? " < > |
        if (fileName.matches(".*[\\\\/:*?\"<>|].*")) {
            return "파일 이름에 사용할 수 없는 문자가 포함되어 있습니다. (\\ / : * ? \" < > |)";
        }

        // 제어 문자 확인
        if (fileName.matches(".*[\\p{Cntrl}].*")) {
            return "파일 이름에 제어 문자가 포함되어 있습니다.";
        }

        // Windows 예약어 확인 (대소문자 구분 없이)
        String upperName = fileName.trim().toUpperCase();
        // The reserved names are compared with the whole trimmed, upper-cased name, so "con" is
        // rejected but "con.txt" is accepted.
        String[] reservedNames = {
                "CON", "PRN", "AUX", "NUL",
                "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9",
                "LPT1", "LPT2", "LPT3", "LPT4", "LPT5", "LPT6", "LPT7", "LPT8", "LPT9"
        };

        for (String reserved : reservedNames) {
            if (upperName.equals(reserved)) {
                return "사용할 수 없는 파일 이름입니다.";
            }
        }

        return null;
    }


    /**
     * Starts from the stored "NEXT__" + pile counter, or 1 when it is absent or not a number, and
     * then skips every key already taken. For example, with NEXT__P1=2 and keys P1__2 and P1__3
     * present, the result is "P1__4". The counter is only read here and is not written back, and
     * I/O errors reach the caller.
     */
    public static String getSeriesKey(String targetFilePath, String pile) throws IOException {
        int nextSeries = 1;

        File flagFile = new File(targetFilePath, "manager.properties");
        if (!flagFile.exists())
            flagFile.createNewFile();

        LinkedProperties prop = new LinkedProperties(true);
        try(FileInputStream fis = new FileInputStream(flagFile)) {
            prop.load(new InputStreamReader(fis, "UTF-8"));
            fis.close();
        }

        String nextSeriesStr = prop.getProperty("NEXT__" + pile);

        if(nextSeriesStr!=null){
            try{
                nextSeries = Integer.parseInt(nextSeriesStr);
            }catch (Exception ignored){}
        }

        while(prop.containsKey(pile + "__" + nextSeries)){
            nextSeries++;
        }

        return pile + "__" + nextSeries;
    }

    /**
     * Cuts at the last "__", so "P1__3" gives "P1" and "A__B__2" gives "A__B". A name with no
     * separator returns "".
     */
    public static String getPlainPile(String original){
        int seperatorIndex = original.lastIndexOf("__");
        String result;
        if(seperatorIndex>-1){
            result = original.substring(0, seperatorIndex);
        }else{
            result = "";
        }
        return result;
    }
}

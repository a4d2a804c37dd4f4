/*
 * Backs a list of project rows, each showing number, blow count, average set and result, with a
 * checkbox and a mail icon. Each row's checked flag lives in its ProjectListItem, not the view, so
 * getView redraws recycled rows from the model. PDF clicks and check changes go to a
 * ProjectListCallback, which setCallback must supply before any click or checkAllBox call.
 * getCheckedItemList returns checked numbers in list order, and updateEmailSended marks those
 * items as sent.
 */
package com.alritor.piletester.data.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alritor.piletester.R;
import com.alritor.piletester.data.vo.ProjectListItem;

import java.util.ArrayList;
import java.util.List;

public class ProjectListAdapter extends BaseAdapter {
    private ArrayList<ProjectListItem> mItems = new ArrayList<>();
    private ProjectListCallback projectListCallback;

    public interface ProjectListCallback{
        public void showPdfViewer(String projectNo);
        public void selectPdfMail(String projectNo, boolean isSelected);
    }

    public void setCallback(ProjectListCallback callback){
        projectListCallback = callback;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ProjectListItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        // Reuses a recycled row when one is given and inflates a new one only otherwise; every
        // widget is rebound below either way.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.data_listview_item, parent, false);
        }

        final TextView tvProjectNo = (TextView) convertView.findViewById(R.id.tv_view_menu_data_no);
        final TextView tvBlowCount = (TextView) convertView.findViewById(R.id.tv_view_menu_data_blow_count);
        final TextView tvAvgSet = (TextView) convertView.findViewById(R.id.tv_view_menu_data_avg_set);
        final TextView tvResult = (TextView) convertView.findViewById(R.id.tv_view_menu_data_result);

        final ImageButton btnViewPdf = (ImageButton) convertView.findViewById(R.id.btn_view_menu_data_report_view);
        final ImageButton btnEmailSended = (ImageButton) convertView.findViewById(R.id.btn_view_menu_data_send_report_mail);

        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.chkb_view_menu_data_item);

        final ProjectListItem projectListItem = getItem(position);

        tvProjectNo.setText(projectListItem.getNo());
        tvBlowCount.setText(projectListItem.getBlow());
        tvAvgSet.setText(projectListItem.getAvg());
        tvResult.setText(projectListItem.getResult());
        checkBox.setChecked(projectListItem.getIsCheckBox());
        // Only the string "1" means sent; any other value shows the not-sent icon.
        if(projectListItem.getEmailSended().equals("1")){
            btnEmailSended.setImageResource(R.drawable.history_button_mail_sended);
        }else{
            btnEmailSended.setImageResource(R.drawable.history_button_mail_not_sended);
        }

        // Listeners are set again on each bind so that a recycled row acts on the item now at this
        // position, not the one it showed before.
        btnViewPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getCount() > 0){
                    projectListCallback.showPdfViewer(projectListItem.getNo());
                }
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state negates the model's flag instead of reading the CheckBox, so the
                // model and the callback follow the value getView last set.
                boolean isChecked = !projectListItem.getIsCheckBox();
                projectListItem.setCheckBox(isChecked);
                projectListCallback.selectPdfMail(projectListItem.getNo(), isChecked);
            }
        });

        return convertView;
    }

    public void addItem(String projectNo, String blowCount, String avgSet, String result, String isEmailSended) {
        ProjectListItem item = new ProjectListItem();

        item.setNo(projectNo);
        item.setBlow(blowCount);
        item.setAvg(avgSet);
        item.setResult(result);
        item.setEmailSended(isEmailSended);

        mItems.add(item);
    }

    public void checkAllBox(boolean isCheckAll){
        for(int i=0; i<mItems.size(); i++){
            // All checkbox 를 checked 하고 checkbox 가 checked 되어있지 않으면 항상 실행되어야 함.
            // All checkbox 를 unchecked 하면 항상 실행됨.
            if(!mItems.get(i).getIsCheckBox() || !isCheckAll){
                mItems.get(i).setCheckBox(isCheckAll);
                projectListCallback.selectPdfMail(mItems.get(i).getNo(), isCheckAll);
            }
        }
        notifyDataSetChanged();
    }

    public void checkOneBox(String projectNo, boolean isChecked) {
        for (int i = 0; i < mItems.size(); i++) {
            // Every item with a matching number is set, so duplicates all change; unlike
            // checkAllBox, this makes no callback.
            if (mItems.get(i).getNo().equals(projectNo)) {
                mItems.get(i).setCheckBox(isChecked);
            }
        }
        notifyDataSetChanged();
    }

    public List<String> getCheckedItemList(){
        List<String> array = new ArrayList<>();
        ProjectListItem mItem;

        for (int i = 0; i < mItems.size(); i++) {
            mItem = mItems.get(i);

            if (mItem.getIsCheckBox()) {
                array.add(mItem.getNo());
            }
        }

        return array;
    }

    public void updateEmailSended(){
        ProjectListItem mItem;

        for (int i = 0; i < mItems.size(); i++) {
            mItem = mItems.get(i);

            if (mItem.getIsCheckBox()) {
                // Only the model changes; visible mail icons update when getView next binds them,
                // for example after notifyDataSetChanged.
                mItem.setEmailSended("1");
            }
        }
    }
}

/*
 * Lists downloaded files under the app's cache directory for the selected tab: videos (.mp4),
 * audio (.mp3) or documents (.doc, .docx, .txt). Tapping a row opens the file through FileIntents,
 * and a row's delete button removes the file after confirmation. filePaths is a single Vector
 * shared by reference with the adapter. Each tab switch clears it and filterExtensions, installs a
 * new adapter whose mode picks the row icon, then loadFiles refills the vector and notifies the
 * adapter. The delete button carries its row position as a tag, and confirmDelete uses it to
 * remove both the file and the list entry.
 */
package com.example.xyx.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xyx.common.AppConfig;
import com.example.xyx.common.FileIntents;
import com.example.xyx.common.FileUtils;
import com.example.xyx.common.UiUtils;
import com.example.xyx.view.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import xyx.example.com.myapplication.R;

/**
 * 类描述: 下载列表
 */
public class Activity_MyDownLoad extends Activity implements View.OnClickListener {

    /**
     * The selected tab gets the btn_lan background and white text; resetTabStyles first returns
     * all three to grey with black text.
     */
    private TextView btnVideo, btnAudio, btnDoc;
    private ListView listView;
    private DownloadListAdapter adapter;
    private LinearLayout backLayout;
    /**
     * Holds the suffixes for the current tab; loadFiles scans baseDir once for each entry.
     */
    private ArrayList<String> filterExtensions;

    /**
     * Each list entry is joined to this directory as baseDir + "/" + entry to form the full path
     * used to open or delete a file.
     */
    String baseDir = "";
    private Vector<String> filePaths;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downlist);
        initViews();
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.id_fanhui);
        backLayout.setOnClickListener(this);

        btnVideo = (TextView) findViewById(R.id.id_btn1);
        btnAudio = (TextView) findViewById(R.id.id_btn2);
        btnDoc = (TextView) findViewById(R.id.id_btn3);
        btnVideo.setOnClickListener(this);
        btnAudio.setOnClickListener(this);
        btnDoc.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.id_FileList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the shared filePaths, which matches what the adapter displays.
                // In the internal-cache case baseDir already ends in a separator, so the path
                // holds a doubled slash, which the file system treats as one.
                Intent intent = FileIntents.createOpenIntent(baseDir+"/"+filePaths.get(position));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    UiUtils.showToast(Activity_MyDownLoad.this,"未找到能打开该文件类型的应用！");
                }
            }
        });

        // The external cache is used when the SD card is mounted, otherwise the internal cache;
        // only the internal branch adds a trailing separator.
        baseDir = FileUtils.isSdCardMounted()?FileUtils.getExternalCacheDir(this).getPath():
                getCacheDir().getPath()+File.separator;

        filePaths = new Vector<>();
        // Mode 0 is the video tab, matching the initial ".mp4" filter below.
        adapter = new DownloadListAdapter(this,filePaths,0);
        listView.setAdapter(adapter);

        filterExtensions = new ArrayList<>();
        filterExtensions.add(".mp4");
        //读取文件信息，同时设置初始文件列表
        loadFiles(filterExtensions);
    }

    private void confirmDelete(View view, final int mode){
        // The tag is the position last bound in getView, so it indexes filePaths only while the
        // list is unchanged since that bind.
        final int position = (Integer) view.getTag();
        final FileUtils filesUtil=new FileUtils();
        final ConfirmDialog confirmDialog = new ConfirmDialog(this, "确定删除该文件吗？",
                "确定", "取消", 1);
        confirmDialog.show();
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onFirstButtonClick() {
                String path = baseDir+"/"+filePaths.get(position);
                // The entry is removed only when deletePath reports success; on failure the dialog
                // simply closes and the list stays as it was.
                if(filesUtil.deletePath(path)){
                    filePaths.remove(position);
                    // A fresh adapter over the same vector and mode redraws every row, so each
                    // delete button is re-tagged with its shifted position.
                    adapter = new DownloadListAdapter(Activity_MyDownLoad.this,filePaths,mode);
                    listView.setAdapter(adapter);
                }
                confirmDialog.dismiss();
            }

            @Override
            public void onSecondButtonClick() {
                confirmDialog.dismiss();
            }

            @Override
            public void onItemClick(int which) {
            }
        });
    }

    /**
     * Appends without clearing, so callers clear filePaths first; on the documents tab the results
     * arrive grouped in suffix order .doc, .docx, .txt.
     */
    private void loadFiles(ArrayList<String> filterExtensions){
        for(int k=0;k<filterExtensions.size();k++){
            Vector<String> urls = AppConfig.listFilesWithSuffix(baseDir,filterExtensions.get(k));
            for(int i=0;i<urls.size();i++){
                filePaths.add(urls.get(i));
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void resetTabStyles(){
        //重置三个分类按钮样式
        btnVideo.setBackgroundResource(R.drawable.text_border_hui);
        btnAudio.setBackgroundResource(R.drawable.text_border_hui);
        btnDoc.setBackgroundResource(R.drawable.text_border_hui);
        btnVideo.setTextColor(Color.parseColor("#000000"));
        btnAudio.setTextColor(Color.parseColor("#000000"));
        btnDoc.setTextColor(Color.parseColor("#000000"));
    }


    @Override
    public void onClick(View v) {
        // Each tab case clears the list before setting the new adapter, so the view shows empty
        // until loadFiles fills the vector and calls notifyDataSetChanged.
        switch (v.getId()) {
        case R.id.id_fanhui:
            //后退
            this.finish();
            break;
        case R.id.id_btn1:
            resetTabStyles();
            btnVideo.setBackgroundResource(R.drawable.btn_lan);
            btnVideo.setTextColor(Color.parseColor("#ffffff"));
            //更新文件列表,清空当原有列表
            filePaths.clear();
            //重新设定文件扩展名
            filterExtensions.clear();
            filterExtensions.add(".mp4");
            adapter = new DownloadListAdapter(this,filePaths,0);
            listView.setAdapter(adapter);
            //读取文件信息，同时设置初始文件列表
            loadFiles(filterExtensions);
            break;
        case R.id.id_btn2:
            resetTabStyles();
            btnAudio.setBackgroundResource(R.drawable.btn_lan);
            btnAudio.setTextColor(Color.parseColor("#ffffff"));
           //更新文件列表,清空当原有列表
            filePaths.clear();
            //重新设定文件扩展名
            filterExtensions.clear();
            filterExtensions.add(".mp3");
            adapter = new DownloadListAdapter(this,filePaths,1);
            listView.setAdapter(adapter);
            //读取文件信息，同时设置初始文件列表
            loadFiles(filterExtensions);
            break;
            case R.id.id_btn3:
                resetTabStyles();
                btnDoc.setBackgroundResource(R.drawable.btn_lan);
                btnDoc.setTextColor(Color.parseColor("#ffffff"));
                //更新文件列表,清空当原有列表
                filePaths.clear();
                //重新设定文件扩展名
                filterExtensions.clear();
                filterExtensions.add(".doc");
                filterExtensions.add(".docx");
                filterExtensions.add(".txt");
                adapter = new DownloadListAdapter(this,filePaths,2);
                listView.setAdapter(adapter);
                //读取文件信息，同时设置初始文件列表
                loadFiles(filterExtensions);
                break;
        default:
            break;
        }
    }

    private class DownloadListAdapter extends BaseAdapter {
        private Vector<String> filePaths;
        private Context context;
        private LayoutInflater inflater;
        private int mode;

        public DownloadListAdapter(Context context, Vector<String> filePaths,int mode) {
            this.context = context;
            this.filePaths = filePaths;
            inflater = LayoutInflater.from(this.context);
            this.mode=mode;
        }

        @Override
        public int getCount() {
            // Logs the whole list each time the ListView asks for the count.
            Log.e("------------",filePaths.toString());
            return filePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return filePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // 复用ConvertView
            ViewHolder viewHolder;
            // The delete listener is attached once per inflated row; it reads the position from
            // the button's tag at click time, so recycled rows delete the entry they currently
            // show.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_filelist_item, null);
                viewHolder = new ViewHolder();
                viewHolder.deleteButton = (LinearLayout) convertView
                        .findViewById(R.id.id_delete);
                viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDelete(v,mode);
                    }
                });

                viewHolder.thumbnail = (ImageView)convertView
                        .findViewById(R.id.id_image);

                viewHolder.titleView = (TextView) convertView
                        .findViewById(R.id.id_title);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }

            // Mode 0 shows the video icon, 1 the audio icon, and any other value the document
            // icon.
            if(mode==0){
                viewHolder.thumbnail.setImageResource(R.drawable.video);
            }else if(mode==1){
                viewHolder.thumbnail.setImageResource(R.drawable.audio);
            }else{
                viewHolder.thumbnail.setImageResource(R.drawable.txt);
            }

            viewHolder.titleView.setText(filePaths.get(position));
            // Re-tagged on every bind so a recycled view carries its current position.
            viewHolder.deleteButton.setTag(position);

            return convertView;
        }

        class ViewHolder {
            LinearLayout deleteButton;
            ImageView thumbnail;
            TextView titleView;

        }
    }

}

/*
 * Checks Activity_MyDownLoad's three tabs over files in the app's cache directory: video, audio,
 * then documents. Tapping an entry opens it with a matching viewer, or shows a toast when none
 * exists. Deleting asks for confirmation, removes the file and refreshes the list.
 */
package com.example.xyx.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import xyx.example.com.myapplication.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Activity_MyDownLoadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tabsListTheirTypes_opensWithAViewerOrToasts_deletesAfterConfirm() throws Exception {
        // The screen lists the cache directory, so creating the files here is enough to fill it.
        File dir = app.getCacheDir();
        for (String name : new String[]{"a.mp4", "b.mp3", "c.doc", "d.docx", "e.txt"}) {
            new File(dir, name).createNewFile();
        }
        Activity_MyDownLoad screen = Robolectric.buildActivity(Activity_MyDownLoad.class).setup().get();
        ListView list = screen.findViewById(R.id.id_FileList);
        // The first tab is shown on start. btn2 and btn3 switch the list to audio and to documents
        // (.doc, .docx, .txt).
        assertEquals("[a.mp4]", items(list));
        screen.findViewById(R.id.id_btn2).performClick();
        assertEquals("[b.mp3]", items(list));
        screen.findViewById(R.id.id_btn3).performClick();
        assertEquals("[c.doc, d.docx, e.txt]", items(list));

        // With activity checking on, starting an intent that nothing can handle fails as it would
        // on a device. The screen turns that failure into a toast.
        shadowOf(app).checkActivities(true);
        // Position 2 on the documents tab is e.txt.
        list.performItemClick(null, 2, 2);
        assertEquals("未找到能打开该文件类型的应用！", ShadowToast.getTextOfLatestToast());

        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ViewActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        // Registers an activity that accepts ACTION_VIEW for text/plain, so opening e.txt now
        // resolves.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        list.performItemClick(null, 2, 2);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals("text/plain", opened.getType());
        assertEquals(new File(dir, "e.txt").getPath(), opened.getData().getPath());

        // Builds the row view for e.txt and clicks its delete button. The deletion only happens
        // after the dialog's positive button is pressed.
        list.getAdapter().getView(2, null, list).findViewById(R.id.id_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(dir, "e.txt").exists());
        assertEquals("[c.doc, d.docx]", items(list));
    }

    private static String items(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Formats the adapter's items like List.toString, "[a, b]", so the results can be
            // compared as single strings.
            names.append(i == 0 ? "" : ", ").append(list.getAdapter().getItem(i));
        }
        return "[" + names + "]";
    }
}

/*
 * Keeps one lazily created, process-wide map from string keys to Activity instances. Callers
 * register screens with putActivity, then call finishOthers to finish every other registered
 * screen, after which only the given key remains.
 */
package com.example.xyx.common;

import android.app.Activity;

import java.util.HashMap;
import java.util.Set;

/**
 * 用于管理Activity入栈出栈
 * 用于页面跳转之后对其他页面的强制清理
 */
public class ActivityStack {
    private static ActivityStack instance;
    private HashMap<String, Activity> activities = null;

    private ActivityStack() {
        activities = new HashMap<String, Activity>();
    }

    /**
     * Synchronized so that two threads racing on the first call cannot each create an instance.
     */
    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }

        return instance;
    }

    /**
     * 放置Activity。
     * 如果key相同，会将原有的Activity替换！
     *
     * @param key      Activity的类简名
     * @param activity 放入的Activity
     * @return 返回该key原有的Activity，没有则为null
     */
    public Activity putActivity(String key, Activity activity) {
        return activities.put(key, activity);
    }

    /**
     * 进都Activity的类简名关闭除了切参数Activity类简名相同的其他Activity
     *
     * @param key Activity的类简名
     */
    public void finishOthers(String key) {
        Set<String> keys = activities.keySet();
        Activity newActivity = activities.get(key);
        for (String otherKey : keys) {
            if (otherKey.equals(key)) {
                continue;
            }

            finishActivity(activities.get(otherKey));
        }

        // Clearing after the loop, rather than removing inside it, avoids changing the key set
        // while it is being iterated. If the key was never put, it is re-added with a null value.
        activities.clear();
        activities.put(key, newActivity);
    }

    private final void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

}

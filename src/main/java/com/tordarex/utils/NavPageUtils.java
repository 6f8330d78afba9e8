/*
 * Keeps a static stack of open navigable pages and carries out navigation commands given by name.
 * Pages are added with pushActivity, and popActivity(String, String, String) interprets a command.
 * "Farword" and unknown commands return false so the caller handles them. "Root" pops until a user
 * page handles login or logout, and "Location" and "Reload" act on the top page. The "Back" family
 * pops the top page, then continues by command: "Back_"/"BackReload_" keep popping until a named
 * page or the main page is reached, while "BackReload" reloads the new top. Popping calls
 * finishPage on the page and then removes it from the stack.
 */
package com.tordarex.utils;

import android.text.TextUtils;

import com.tordarex.impl.NavPageItem;
import com.tordarex.ui.act.MainActivity;
import com.tordarex.ui.act.UserActivity;

import java.util.Stack;

/**
 * 页面导航工具类
 */
public class NavPageUtils {
    /** Activity队列 */
    private static Stack<NavPageItem> sActivityStack = new Stack<>();

    /**
     * 将页面导航项加入队列
     * 
     * @param item 页面导航项
     */
    public static void pushActivity(NavPageItem item) {
        if (null != item) {
            // No duplicate check, so the same page can be pushed more than once.
            sActivityStack.add(item);
        }
    }

    /**
     * 屡次退出Activity
     * 
     * @param pageNav Pege导航
     * @param pageName Page名
     * @param url 跳转的url
     * @return true: 已处理，false: 未处理
     */
    public static boolean popActivity(String pageNav, String pageName, String url) {
        // Returning false tells the caller the command was not handled here.
        if (TextUtils.isEmpty(pageNav)) {
            return false;
        }

        // 跳转
        if ("Farword".equals(pageNav)) {
            return false;
        }

        // 重置
        if ("Root".equals(pageNav)) {
            // Pages that are not UserActivity are finished and popped one by one. For example,
            // with stack [Main, User, Detail] and "Home_Index", Detail is popped, then User
            // receives the url as a login success and the loop stops, so Main stays. With any
            // other pageName, UserActivity pages are popped too, until the stack is empty.
            while (true) {
                NavPageItem activity = currentActivity();
                if (null == activity) {
                    break;
                }

                if ("Home_Index".equals(pageName) && activity instanceof UserActivity) {
                    // 登录成功
                    ((UserActivity) activity).actionUserLoginSuccessUrl(url);
                } else if ("Com_User_Login".equals(pageName) && activity instanceof UserActivity) {
                    // 退出登录
                    SwitchUtils.switchToUserLogin((UserActivity) activity);
                } else {
                    popActivity(activity);
                    continue;
                }
                break;
            }
            return true;
        }

        // 跳转
        if ("Location".equals(pageNav)) {
            NavPageItem activity = currentActivity();
            if (null != activity) {
                activity.loadNavUrl(url);
            }
            return true;
        }

        // 刷新
        if ("Reload".equals(pageNav)) {
            NavPageItem activity = currentActivity();
            if (null != activity) {
                activity.reload();
            }
            return true;
        }

        // 回退
        if ("Back".equals(pageNav)) {
            // Pops only the top page; on an empty stack currentActivity returns null and nothing
            // happens.
            popActivity(currentActivity());
            return true;
        }

        // 回退并刷新
        if ("BackReload".equals(pageNav)) {
            popActivity(currentActivity());
            NavPageItem activity = currentActivity();
            if (null != activity) {
                activity.reload();
            }
            return true;
        }

        // 回退到某个页面
        if (pageNav.startsWith("Back_")) {
            // For "Back_Order", the top page is popped, then pages are popped until one is named
            // "Order". If a MainActivity is reached first, it is asked to show fragment "Order"
            // without reload and is kept. "BackReload_" commands never reach here, because the
            // character after "Back" is "R", not "_".
            popActivity(currentActivity());
            while (true) {
                NavPageItem activity = currentActivity();
                if (null == activity) {
                    return true;
                }
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).setCurrentFragment(pageNav.replace("Back_", ""), false);
                } else {
                    if (!TextUtils.isEmpty(pageNav.replace("Back_", ""))
                            && pageNav.replace("Back_", "").equals(activity.getNavPageName())) {
                        break;
                    }
                    popActivity(activity);
                    continue;
                }
                break;
            }
            return true;
        }

        // 回退到某个页面并刷新
        if (pageNav.startsWith("BackReload_")) {
            // Same walk as the "Back_" case, but MainActivity is asked to reload its fragment, and
            // a page matched by name is reloaded before the loop stops.
            popActivity(currentActivity());
            while (true) {
                NavPageItem activity = currentActivity();
                if (null == activity) {
                    return true;
                }
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).setCurrentFragment(pageNav.replace("BackReload_", ""), true);
                } else {
                    if (!TextUtils.isEmpty(pageNav.replace("BackReload_", ""))
                            && pageNav.replace("BackReload_", "").equals(activity.getNavPageName())) {
                        activity.reload();
                        break;
                    }
                    popActivity(activity);
                    continue;
                }
                break;
            }
            return true;
        }
        return false;
    }

    /**
     * 获取当前Activity
     * 
     * @return 当前Acitivity
     */
    private static NavPageItem currentActivity() {
        // lastElement throws on an empty stack; the exception is caught, so null here means the
        // stack is empty.
        NavPageItem activity = null;
        try {
            activity = sActivityStack.lastElement();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activity;
    }

    /**
     * 退出Activity
     * 
     * @param activity 需要退出的Activity
     */
    private static void popActivity(NavPageItem activity) {
        if (activity != null) {
            activity.finishPage();
            sActivityStack.remove(activity);
        }
    }
}

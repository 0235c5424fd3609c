/*
 * Keeps the visible dialog pages in a stack and turns raw fragment pause and resume callbacks into
 * page-level onDialogPagePause and onDialogPageResume events. A page resumed for the first time
 * pauses the current top and is pushed; a top page that pauses is popped and the one below is
 * resumed, unless its dialog is merely not showing. Pages whose simple class name is in the
 * exclude set are ignored by all three lifecycle handlers. When a destroy leaves the stack empty,
 * EventPageTracker's stack is cleared as well.
 */
package com.quadavio.platform.hgsdk.base;

import com.quadavio.platform.hgsdk.statistic.EventPageTracker;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.util.HashSet;
import java.util.Stack;

public class DialogFragmentStack {
    private final static String TAG = "DialogFragmentStack";
    /**
     * Matched against getSimpleName(), so any class with one of these names, in any package, is
     * skipped.
     */
    private static final HashSet<String> excludeClasses = new HashSet<String>();

    static {
        excludeClasses.add("LoadingFragment");
        excludeClasses.add("WelcomeFragment");
        excludeClasses.add("ToastFragment");
    }

    public static boolean checkExcludeClass(String className) {
        return excludeClasses.contains(className);
    }

    /**
     * Compared by reference for top checks, and by equals for contains and remove.
     */
    private final Stack<PageRouter> mFragmentStack = new Stack<>();

    private void log(String message) {
        ULog.i(TAG, message);
    }


    public void clear() {
        mFragmentStack.clear();
    }

    /**
     * Returns null rather than throwing when the stack is empty.
     */
    public PageRouter getCurrentFragment() {
        if (!mFragmentStack.isEmpty()) {
            return mFragmentStack.peek();
        } else {
            return null;
        }
    }

    public boolean isEmpty() {
        return mFragmentStack.isEmpty();
    }

    public boolean isExist(PageRouter target) {
        return mFragmentStack.contains(target);
    }

    /**
     * Removes the page from any position, not only the top, and fires no page events.
     */
    public void onFragmentDestroy(PageRouter fragment) {
        if (checkExcludeClass(fragment.getClass().getSimpleName())) {
            log("onFragmentResume excludeClass, no handle");
            return;
        }
        log("onFragmentDestroy fragment:" + fragment);
        mFragmentStack.remove(fragment);
        if (mFragmentStack.isEmpty()) {
            EventPageTracker.clearStack();
        }
    }

    public void onFragmentPause(PageRouter pausedFragment) {

        if (checkExcludeClass(pausedFragment.getClass().getSimpleName())) {
            log("onFragmentResume excludeClass, no handle");
            return;
        }

        log("onFragmentPause currentFragment:" + pausedFragment);

        //返回当前堆栈顶层的Fragment
        PageRouter curTopFragment = getCurrentFragment();
        //出栈Fragment == 当前顶层Fragment
        if (curTopFragment != null && curTopFragment == pausedFragment) {
            log("onFragmentPause curTopFragment == currentFragment");
            // A page whose dialog exists but is not showing only gets a page pause and stays on
            // top, so its next resume finds itself at the top and resumes in place. A null dialog
            // takes the pop branch.
            if (pausedFragment.getHostDialog() != null && !pausedFragment.getHostDialog().isShowing()) {
                curTopFragment.onDialogPagePause();
                log("onFragmentPause currentFragment.onDialogPagePause");
            } else {
                // Example: with stack [A, B] and B paused while showing, B is popped and paused,
                // then A becomes top and is resumed.
                PageRouter oldFragment = mFragmentStack.pop();
                oldFragment.onDialogPagePause();

                log("onFragmentPause oldFragment.onDialogPagePause " + oldFragment);
                //重新获取顶层Fragment
                PageRouter newTopFragment = getCurrentFragment();
                if (newTopFragment != null) {
                    newTopFragment.onDialogPageResume();
                }
                log("onFragmentPause newTopFragment.onDialogPageResume " + newTopFragment);
            }
        } else {
            log("onFragmentPause curTopFragment != newFragment, no handle");
        }
    }

    /**
     * Example: with stack [A], B resuming pauses A, pushes B and resumes B; A resuming again while
     * B is top does nothing, since A is already in the stack.
     */
    public void onFragmentResume(PageRouter newFragment) {

        if (checkExcludeClass(newFragment.getClass().getSimpleName())) {
            log("onFragmentResume excludeClass, no handle");
            return;
        }

        PageRouter curTopFragment = getCurrentFragment();
        log("onFragmentResume start newFragment:" + newFragment);

        if (curTopFragment != null) {
            log("onFragmentResume curTopFragment:" + curTopFragment);

            if (curTopFragment == newFragment) {
                //相同，只需要呼叫顶层Fragment的页面resume事件即可。
                curTopFragment.onDialogPageResume();
                log("onFragmentResume newFragment == curTopFragment, curTopFragment.onDialogPageResume");
            } else {
                // A page already lower in the stack is left where it is, and no page events fire.
                if (!isExist(newFragment)) {
                    //页面不存在，需要暂停当前顶层Fragment，并且将新的Fragment放入到stack中
                    curTopFragment.onDialogPagePause();
                    mFragmentStack.push(newFragment);
                    newFragment.onDialogPageResume();
                    log("onFragmentResume newFragment no exist, curTopFragment.onDialogPagePause, newFragment addStack, newFragment.onDialogPageResume");
                } else {
                    log("onFragmentResume newFragment != curTopFragment, newFragment.exist, no handle");
                }
            }

        } else {
            //顶层fragment不存在
            log("onFragmentResume curTopFragment == null, newFragment addStack, newFragment.onDialogPageResume");
            // With an empty stack the first page is pushed and resumed without pausing anything.
            mFragmentStack.push(newFragment);
            newFragment.onDialogPageResume();
        }
    }

    /**
     * Returns null on an empty stack instead of throwing; it fires no page events, unlike
     * onFragmentPause.
     */
    public PageRouter pop() {
        if (!mFragmentStack.isEmpty()) {
            return mFragmentStack.pop();
        }
        return null;
    }

    /**
     * Pushes without the exclude check or a duplicate check, and fires no page events.
     */
    public void push(PageRouter fragment) {
        mFragmentStack.push(fragment);
    }

    public int size() {
        return mFragmentStack.size();
    }
}

/*
 * Shows, replaces and removes web fragments in a single container ViewGroup through a
 * FragmentManager. showFragment can first clear all fragments or only those of the same class,
 * then adds a new instance. replaceFragment swaps the container's content instead. Every new
 * fragment gets this manager through setCallback so it can call back into it. Removals use
 * commitNow so they take effect before the next step. removeAllFragments nulls the manager, after
 * which every guarded method only logs, and getFragmentNum returns 0.
 */
package com.pn.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pn.sdk.util.PnLog;
import com.pn.sdk.util.PnUtils;

import java.util.List;

public class SingleFragmentManager {
    private final String logTag = "PnSDK SingleFragmentManager ";
    /**
     * The container whose id is the target of add and replace. finishActivity also uses it to find
     * the activity to close.
     */
    private ViewGroup frameLayout;
    /**
     * Set to null by removeAllFragments; isManagerMissing checks it before most operations.
     */
    private FragmentManager fragmentManager;

    /**
     * A null container is accepted but logged. createFragment later refuses to add into it.
     */
    public SingleFragmentManager(ViewGroup mainFrameLayout, FragmentManager manager) {
        if (mainFrameLayout != null) {
            PnLog.debug(logTag, "frameLayout parent: " + mainFrameLayout.toString());
        } else {
            PnLog.error(logTag, "frameLayout is null!");
        }
        frameLayout = mainFrameLayout;
        fragmentManager = manager;
    }

    /**
     * With tagEnabled set, existing fragments of the same class are removed before the new one is
     * added.
     */
    public void showFragment(Class<? extends BaseWebFragment> clazz, Bundle extras, boolean tagEnabled) {
        PnLog.verbose(logTag, "---------显示Fragment---------" + clazz);
        createFragment(clazz, extras, tagEnabled);
    }

    public void replaceFragment(Class<? extends BaseWebFragment> clazz, Bundle extras) {
        PnLog.verbose(logTag, "--------替换Fragment---------" + clazz);
        doReplaceFragment(clazz, extras);
    }

    /**
     * replace removes the fragments currently in the container and adds the new one in a single
     * transaction.
     */
    private void doReplaceFragment(Class<? extends BaseWebFragment> clazz, Bundle extras) {
        PnLog.debug(logTag, "replaceFragment");

        BaseWebFragment frame = null;
        try {
            // newInstance requires the fragment class to have a public no-argument constructor.
            frame = clazz.newInstance();
            frame.setArguments(extras);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        FragmentTransaction newTransaction = fragmentManager.beginTransaction().replace(frameLayout.getId(), frame);
        // The back-stack entry is named after the class, so popping it reverses the replace.
        newTransaction.addToBackStack(clazz.getName());//保存到回退栈
        // commitAllowingStateLoss lets the commit go through after the activity state is saved, at
        // the cost of the transaction not being restored with that state.
        newTransaction.show(frame).commitAllowingStateLoss();

        // The commit is only scheduled, so setting the callback here, on the UI thread, still
        // happens before the fragment's view lifecycle runs.
        frame.setCallback(this);
    }


    /**
     * Removes each fragment with its own immediate transaction and then discards the manager, so
     * this instance can't show anything afterwards.
     */
    public void removeAllFragments() {
        PnLog.verbose(logTag, "**--onDestroy()--**");

        if (isManagerMissing("onDestroy")) return;

        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            PnLog.debug(logTag, "移除fragment：" + fragments.get(i).getClass().getName());

            FragmentTransaction transaction = fragmentManager.beginTransaction().remove(fragments.get(i));
            try {
                // commitNow applies the removal at once. An exception from one fragment is caught
                // so the loop still reaches the others.
                transaction.commitNow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //清空管理器
        fragmentManager = null;
    }

    public void removeFragment(BaseWebFragment frag) {
        PnLog.verbose(logTag, "---------移除Fragment---------");

        if (isManagerMissing("removeFragment")) return;

        if (frag != null) {
            PnLog.debug(logTag, "移除: " + frag.getClass().getName());
            try {
                fragmentManager.beginTransaction().remove(frag).commitNow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            PnLog.error(logTag, "removeFragment  fragment is null, return!");
        }
    }

    /**
     * Matches on the fully qualified class name and removes every fragment that matches, not just
     * the first.
     */
    public void removeFragmentByName(String classname) {
        if (isManagerMissing("removeFragmentByName")) return;

        if (TextUtils.isEmpty(classname)) {
            PnLog.error(logTag, "removeFragmentByName , fragmentName is empty , return! ");
            return;
        }

        PnLog.verbose(logTag, "removeFragmentByName, 移除: " + classname);

        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            PnLog.debug(logTag, "fragment：" + fragments.get(i).getClass().getName());
            if (fragments.get(i).getClass().getName().equals(classname)) {
                PnLog.debug(logTag, "removeFragmentByName, 移除fragment：" + fragments.get(i).getClass().getName());
                FragmentTransaction transaction = fragmentManager.beginTransaction().remove(fragments.get(i));
                try {
                    transaction.commitNow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int getFragmentNum() {
        if (isManagerMissing("getFragmentNum"))
            return 0;
        // Both a missing manager and a null list count as zero fragments.
        if (fragmentManager.getFragments() != null) {
            return fragmentManager.getFragments().size();
        } else {
            PnLog.error(logTag, "getFragmentNum ,mManager getFragments is null , return 0 !");
            return 0;
        }
    }

    public void finishActivity() {
        PnLog.verbose(logTag, "**--finishActivity()--**");

        // Fragments are removed before the activity is finished. If the container is null, the
        // fragments are still removed but the activity stays open.
        removeAllFragments();
        if (frameLayout == null) {
            return;
        }
        Activity activity = PnUtils.getActivity(frameLayout);
        if (activity != null) {
            PnLog.debug(logTag, "finishActivity: " + activity.getLocalClassName());
            activity.finish();
        }
    }


    /**
     * Runs the guards first, then the optional full clear ("replace" extra), then the optional
     * same-class removal, and finally adds the new instance.
     */
    private void createFragment(Class<? extends BaseWebFragment> clazz, Bundle extras, boolean tag) {
        PnLog.debug(logTag, "creatFragment");
        if (isManagerMissing("creatFragment")) return;

        if (frameLayout == null) {
            PnLog.error(logTag, "creatFragment mParent is null , return!");
            return;
        }

        PnLog.debug(logTag, "creatFragment framgment: " + clazz.toString() + " name: " + clazz.getName());

        // "replace" removes every fragment currently held by the manager
        if (extras != null && extras.getBoolean("replace")) {
            List<Fragment> fragments = fragmentManager.getFragments();
            for (int i = 0; i < fragments.size(); i++) {
                PnLog.debug(logTag, "fragment：" + fragments.get(i).getClass().getName());
                PnLog.debug(logTag, "creatFragment,tag is replace, 移除fragment：" + fragments.get(i).getClass().getName());
                FragmentTransaction transaction = fragmentManager.beginTransaction().remove(fragments.get(i));
                try {
                    transaction.commitNow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // remove existing fragments of the same class
        if (tag) {
            List<Fragment> fragments = fragmentManager.getFragments();
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i).getClass().getName().equals(clazz.getName())) {
                    PnLog.debug(logTag, "移除fragment：" + clazz.getName());
                    FragmentTransaction transaction = fragmentManager.beginTransaction().remove(fragments.get(i));
                    try {
                        transaction.commitNow();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        BaseWebFragment fragment = null;
        try {
            fragment = clazz.newInstance();
            fragment.setArguments(extras);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        // add, unlike replace, keeps earlier fragments in the container, so the new page stacks
        // above them.
        FragmentTransaction transaction = fragmentManager.beginTransaction().add(frameLayout.getId(), fragment);
        transaction.addToBackStack(clazz.getName());
        transaction.show(fragment).commitAllowingStateLoss();

        fragment.setCallback(this);
    }

    /**
     * The caller's name is logged so each skipped operation can be told apart.
     */
    private boolean isManagerMissing(String name) {
        if (fragmentManager == null) {
            PnLog.error(logTag, name + ", mManager is null!");
            return true;
        }
        return false;
    }
}

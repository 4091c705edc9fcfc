package com.melmevia.frames;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 延迟加载的 Fragment: 在对用户可见时才调用 lazyLoad(). 放在 ViewPager 里时由
 * setUserVisibleHint 触发; 直接 add 显示时(没有人调用 setUserVisibleHint)在
 * onActivityCreated 触发; 用 hide/show 切换时在 onHiddenChanged 触发.
 * 子类在 lazyLoad() 里自己检查视图是否已创建.
 */
public abstract class LazyFragment extends Fragment {

    /** 当前是否对用户可见. */
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Added directly, nobody calls setUserVisibleHint. When isVisible is already set, the hint
        // came first and the load has run from setUserVisibleHint or the subclass's onCreateView.
        if (!isVisible && getUserVisibleHint() && !isHidden()) {
            isVisible = true;
            lazyLoad();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isVisible = !hidden;
        if (!hidden) {
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();
}

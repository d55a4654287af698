/*
 * Shows a paged list, titled as the user's presents, for the user held in the inherited userInfor,
 * fetching twenty rows per POST from a server handler. onCreateView builds the views, then
 * fragmentInAnimation slides the container in and requests page 1 once the slide ends; the list
 * view asks for further pages as it scrolls. The completion callback replaces listData and the
 * adapter on page 1 and appends to the same list on later pages. LoadingLayer shows progress and
 * errors, and its retry hook reloads page 1.
 */
package com.evsavex.musicplayer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavex.common.AppFragmentUtil;
import com.evsavex.common.ContextHelper;
import com.evsavex.common.FragmentManagerHelper;
import com.evsavex.common.HttpCallBackHanler;
import com.evsavex.common.LoadingLayer;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.adapter.UserPresentsListDataAdapter;
import com.evsavex.musicplayer.base.BaseUserFramgent;
import com.common.JsonHepler;
import com.common.ToastUtil;
import com.common.interfaces.IOnErrorRetry;
import com.common.interfaces.OnPageScrollListener;
import com.common.net.HttpParamCollections;
import com.common.net.HttpUtils;
import com.common.ui.ListViewWithLoadingFooter;
import com.entity.HttpContentEntity;
import com.entity.HttpErrorType;

import java.util.List;
import java.util.Map;

/**
 * 类功能描述：普通用户礼物列表
 */

public class UserIndexPresentsListFragment extends BaseUserFramgent implements IOnErrorRetry{
    static final String TAG="UserIndexPresentsListFragment";
    private View view;
    private Context context;
    private RelativeLayout containerLayout;    
    private ListViewWithLoadingFooter mListView;
    /**
     * Rebuilt on every page-1 load so it wraps the current listData; later pages change that same
     * list and only notify it.
     */
    private UserPresentsListDataAdapter adpater;
    private FragmentManager pManager;
    /**
     * Stays null until a page-1 response parses to a list; this list has no header, so click
     * positions index straight into it.
     */
    private List< Map<String, Object> > listData;
    private TextView tvEmptyTitle;
    private LoadingLayer loadingLayer;
    
    /**
     * Opens the profile of the tapped row; positions at or past listData.size() are ignored, so a
     * tap beyond the loaded rows does nothing.
     */
    AdapterView.OnItemClickListener mListOnItemClick=new AdapterView.OnItemClickListener() {
                
        @Override
        public void onItemClick(AdapterView<?> arg0, View conView, int position, long arg3) {
            if(listData!=null && position< listData.size())
            {
               // The row's userid is read through toString and Integer.parseInt, so it must hold
               // an integer value or the parse throws.
               Map<String, Object> currentUserInfor=listData.get(position);
                
               if(userInfor!=null)
               {
                   //添加用户首页
                  AppFragmentUtil.showUserIndexFragment(pManager, Integer.parseInt(currentUserInfor.get("userid").toString()));
               }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {       
        view= inflater.inflate(R.layout.user_presents_fragment, container, false);
        //初始化Fragment管理器
        pManager=FragmentManagerHelper.getSupportFragmentManager(getActivity());
        // initControl must run before fragmentInAnimation, which reads containerLayout and context
        // from it; with a null containerLayout no slide starts and page 1 is never requested.
        initControl();
        initControlListener();
        fragmentInAnimation();
        return view;
    }
    
    
    private void initControl()
    {
        // The application context is shared by LoadingLayer, the adapter and the animation loads,
        // so none of them hold the activity.
        context=ContextHelper.getApplicationContext();
        loadingLayer=new LoadingLayer(context);
        
        //配置TitleBar
        initHeader(view, getString(R.string.user_home_presents_title));
        
        // The title bar's extra action only shows a toast.
        super.setMoreAction(getString(R.string.user_home_presents_title_acion), new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                //查看更多礼物动作
                ToastUtil.showToast("未开放功能");
                
            }
        });
                
        containerLayout=(RelativeLayout)view.findViewById(R.id.layout_container);
        mListView=(ListViewWithLoadingFooter)view.findViewById(R.id.lv_presentslist);
        
        //初始化加载动画动画
        loadingLayer.initLoadingAnimation(view, this);
                
        // Kept equal to the size parameter sent in requstNetWork.
        mListView.setPageSize(20);
        mListView.setOnItemClickListener(mListOnItemClick);
                
        mListView.setOnPageSrollListener(new OnPageScrollListener() {
            
            @Override
            public void onPageScrolled(int pageIndex) {
                requstNetWork(pageIndex);           
                
            }
        });
         // This text is shown only after a page comes back unparsable and the empty container is
         // attached as the list's empty view.
         tvEmptyTitle=(TextView)view.findViewById(R.id.tv_empty_title);
         tvEmptyTitle.setText(R.string.presents_empty_tip);
    }
    
    private void initControlListener()
    {
        mListView.setOnPageSrollListener(new OnPageScrollListener() {            
            @Override
            public void onPageScrolled(int pageIndex) {
                requstNetWork(pageIndex);
            }
        });
    }
    
    
    /**
     * 从网络取数据
     * @param pageIndex  取数据的页码 
     */
    protected void requstNetWork(final int pageIndex)
    {
        
        String url="http://app.service.example/handle/ProcessHandle.ashx";
       
        // Sends the profile owner's id, the one-based page index and a page size of 20; the server
        // handler is chosen by the m parameter.
        HttpParamCollections collections=new HttpParamCollections();
        collections.addParams("m", "z");
        collections.addParams("uid", userInfor.getId());
        collections.addParams("pi", pageIndex);
        collections.addParams("size", 20);
        
        HttpUtils.doPostAsyn(context,url, collections.getParamsString(), new HttpCallBackHanler() {

            @Override
            public void onRequestCompleteCallBack(HttpContentEntity responseEntity) {
                // The response can arrive after the fragment has been removed, so all view work is
                // skipped unless it is still added.
                if(UserIndexPresentsListFragment.this.isAdded())
                {
                    loadingLayer.hideLoading();
                    
                   if(responseEntity.isSuccessed())
                   {
                        List< Map<String, Object> > msgData=JsonHepler.getList(responseEntity.getContent());

                        if(msgData!=null)
                        {
                            // Later pages append: with 20 rows loaded, page 2 returning 20 more
                            // grows listData to 40 and the existing adapter is refreshed. This
                            // needs page 1 to have loaded first.
                            if(pageIndex!=1)
                            {
                                for(int i=0;i<msgData.size();i++)
                                {
                                    listData.add(msgData.get(i));
                                }
                                
                                adpater.notifyDataSetChanged();
                            }
                            else
                            {
                                // Page 1 replaces the list and adapter outright, so a retry starts
                                // from an empty history instead of duplicating rows.
                                listData=msgData;
                                adpater=new UserPresentsListDataAdapter(context, listData);
                                mListView.setAdapter(adpater);
                            }
                            
                            // Reports how many rows arrived, for example 20 for a full page or 7
                            // for a short last page.
                            mListView.onPageFinished(msgData.size());
                        }
                        else
                        {
                            // An unparsable body counts as zero rows and switches the list to its
                            // empty view.
                            mListView.onPageFinished(0);
                            mListView.setEmptyView(view.findViewById(R.id.empty_layout_container));
                        }
                    }
                    else
                    {
                        // Only failures after page 1 are reported to the list; a page-1 failure
                        // shows only through LoadingLayer, whose retry calls onRetry.
                        if(pageIndex>1)
                            mListView.onErrorHappend();
                        
                        loadingLayer.setErrorTips(responseEntity.getContentMsg());
                        loadingLayer.showLoadingErrorTips();                       
                    }
                }
            }

            @Override
            public void onErrorCallBack(HttpErrorType errorType,String errorMsg, String url) {
                // Network failures get the dedicated network tip, every other error type shows the
                // server's message. This callback has no isAdded check.
                if(errorType==HttpErrorType.NetWorkError)
                   loadingLayer.showErrorNetTips();
                else
                {
                  loadingLayer.setErrorTips(errorMsg);
                  loadingLayer.showLoadingErrorTips();
                }
                
                if(pageIndex>1)
                    mListView.onErrorHappend();
                
            }
        }); 
    
    }


    @Override
    protected String getFragmentTitle() {
        return "会员礼物列表:"+userInfor.getId();
    }


    @Override
    public void fragmentInAnimation() {
        
        Animation containerAnimation=AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
        
        if(containerLayout!=null)
        {
            containerLayout.startAnimation(containerAnimation);
            // Showing the fragment and pushing it as the top shown fragment pairs with the pop in
            // fragmentOutAnimation.
            FragmentManagerHelper.showFragment(pManager, this);
            FragmentManagerHelper.pushNewTopShowFragment(this);
            containerAnimation.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }
                
                // The first data load waits for the slide to finish, so the request is not started
                // while the container is still moving.
                @Override
                public void onAnimationEnd(Animation animation) {
                    //执行初始化数据访问 
                    requstNetWork(1);
                }
            });
        }

        
    }


    @Override
    public void fragmentOutAnimation() {
        Animation containerAnimation=AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
        
        if(containerLayout!=null)
        {
            containerLayout.startAnimation(containerAnimation);
            // The fragment leaves the top-shown stack at once, but is removed from the manager
            // only after the slide-out ends.
            FragmentManagerHelper.popTopShowFragment();
            containerAnimation.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    FragmentManagerHelper.removeFragment(pManager, UserIndexPresentsListFragment.this);
                }
            });
        }

        
    }


    @Override
    public void onRetry() {
        // Reloading page 1 rebuilds the adapter, so a failed first load can be retried without
        // clearing anything first.
        loadingLayer.showLoadingTips();
        requstNetWork(1);
     
    }
}

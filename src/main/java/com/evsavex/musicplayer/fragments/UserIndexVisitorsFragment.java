/*
 * Shows a user's visitor list under a header with total, weekly and daily visit counts, all for
 * the inherited userInfor. onCreateView builds the views; when the slide-in ends,
 * getVisitorsSummary adds the header and requests the counts while requstNetWork(1) loads the
 * first page of visitors, each by its own asynchronous POST, so their callbacks may arrive in
 * either order. Later pages load as the list view asks for them, appending to userList. A failed
 * load can be retried through LoadingLayer, which reruns both requests. Because the header sits at
 * list position 0, the click handler shifts positions down by one.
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
import com.evsavex.musicplayer.adapter.UserVisitorListDataAdapter;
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
 * 类功能描述：会员访客列表
 */

public class UserIndexVisitorsFragment extends BaseUserFramgent 
implements IOnErrorRetry{

    /**
     * Root of the inflated layout; fragmentInAnimation, fragmentOutAnimation and the empty-view
     * lookup all search inside it.
     */
    private View view;
    private static final String TAG="UserVisitorsFragment";
    /**
     * Built in initControl but only placed into the list by getVisitorsSummary.
     */
    private View headerView;
    private Context context;
    //总的访问次数，周访问次数，今日访问次数
    private TextView tvTotalVisitedTimes,tvWeekVisitedTimes,tvTodayVisitedTimes;
    private int tp;
    private ListViewWithLoadingFooter mListView;
    private UserVisitorListDataAdapter adapter;
    private FragmentManager pManager;
    /**
     * Null until a page-1 response parses to a list; later pages append to this same list.
     */
    private List<Map<String, Object>> userList;
    private LoadingLayer loadingLayer;
    private TextView tvEmptyTitle;
    /**
     * Opens the profile of the tapped visitor by its userid.
     */
    AdapterView.OnItemClickListener mListOnItemClick=new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> arg0, View conView, int position, long arg3) {
            //列表有一个头部视图，数据下标为 position-1
            if(userList!=null && position>0 && position<= userList.size())
            {
               // Position 1 maps to userList index 0; position 0 is the header and is rejected by
               // the check above. The userid must parse as an integer.
               Map<String, Object> currentUserInfor=userList.get(position-1);
                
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
        // The fragment manager is fetched first because fragmentInAnimation uses it to show and
        // push this fragment.
        pManager=FragmentManagerHelper.getSupportFragmentManager(getActivity());
        view= inflater.inflate(R.layout.user_visitors_fragment, container, false);
       
        // Controls and listeners must exist before fragmentInAnimation, whose end callback adds
        // the header and starts both requests.
        initControl();
        initControlListener();
        fragmentInAnimation();
        return view;
    }
    
    private void initControl()
    {
        context=ContextHelper.getApplicationContext();
        loadingLayer=new LoadingLayer(context);
        
        //配置TitleBar
        initHeader(view, getString(R.string.user_index_visitor_title));
        
        mListView=(ListViewWithLoadingFooter)view.findViewById(R.id.lv_visitorlist);
        mListView.setPageSize(20);
        
        // Inflated against the list so the list's layout params apply, but not attached here.
        headerView=LayoutInflater.from(context).inflate(R.layout.user_visitors_header_template,mListView,false);
       
        //初始化加载动画
        loadingLayer.initLoadingAnimation(view, this);
       
        tvEmptyTitle=(TextView)view.findViewById(R.id.tv_empty_title);
        
        // These three views stay blank until the summary response fills them.
        tvTotalVisitedTimes=(TextView)headerView.findViewById(R.id.visitors_totalvisitor);
        tvWeekVisitedTimes=(TextView)headerView.findViewById(R.id.visitors_weekvisitor);
        tvTodayVisitedTimes=(TextView)headerView.findViewById(R.id.visitors_todayvisitor);
    
        // Shown only after a visitor page comes back unparsable and the empty container becomes
        // the list's empty view.
        tvEmptyTitle.setText(R.string.visitors_empty_tip);
    }
    
    private void initControlListener()
    {
        // Each page the list view asks for becomes a POST for that page index.
        mListView.setOnPageSrollListener(new OnPageScrollListener() {
            
            @Override
            public void onPageScrolled(int pageIndex) {
                requstNetWork(pageIndex);
            }
        });
        
        mListView.setOnItemClickListener(mListOnItemClick);

    }
    
    /**
     * 从网络取数据
     * @param pageIndex  取数据的页码 
     */
  
    protected void requstNetWork(final int pageIndex)
    {
       //取访问列表
        String url="http://app.service.example/handle/ProcessHandle.ashx";
       
        // Sends the user id, tp fixed at 0, the one-based page index and a page size of 20,
        // matching setPageSize above.
        HttpParamCollections collections=new HttpParamCollections();
        collections.addParams("m", "w");
        collections.addParams("uid", userInfor.getId());
        collections.addParams("tp", 0);
        collections.addParams("pi", pageIndex);
        collections.addParams("size", 20);
        
        HttpUtils.doPostAsyn(context,url,collections.getParamsString(), new HttpCallBackHanler() {
                    
            @Override
            public void onRequestCompleteCallBack(HttpContentEntity responseEntity) {
                // The response can arrive after the fragment is gone, so view work is skipped
                // unless it is still added.
                if(UserIndexVisitorsFragment.this.isAdded())
                {
                    loadingLayer.hideLoading();
                    if(responseEntity.isSuccessed())
                    { 
                        List< Map<String, Object> > msgData=JsonHepler.getList(responseEntity.getContent());
                        
                        if(msgData!=null)
                       {
                            // Later pages append: with 20 visitors loaded, page 2 returning 20
                            // more grows userList to 40 and the existing adapter is refreshed.
                            // Page 1 must have loaded first.
                            if(pageIndex!=1)
                            {
                                for(int i=0;i<msgData.size();i++)
                                {
                                    userList.add(msgData.get(i));
                                }
                                
                                adapter.notifyDataSetChanged();
                            }
                            else
                            {
                                // Page 1 replaces both list and adapter, so a retry does not
                                // duplicate rows.
                                userList=msgData;
                                adapter=new UserVisitorListDataAdapter(context, userList);
                                mListView.setAdapter(adapter);
                            }
                            
                            // Reports how many rows arrived, such as 20 for a full page or fewer
                            // for the last.
                            mListView.onPageFinished(msgData.size());
                        }
                        else
                        {
                            // An unparsable body counts as zero rows and attaches the empty view.
                            mListView.onPageFinished(0);
                            mListView.setEmptyView(view.findViewById(R.id.empty_layout_container));
                        }
                    }
                    else
                    {
                        // Only failures after page 1 are reported to the list; a page-1 failure
                        // shows through LoadingLayer and its retry.
                        if(pageIndex>1)
                            mListView.onErrorHappend();
                        
                        loadingLayer.setErrorTips(responseEntity.getContentMsg());
                        loadingLayer.showLoadingErrorTips();                        
                    }
                }
            }

            @Override
            public void onErrorCallBack(HttpErrorType errorType, String errorMsg, String url) {
                    // Network failures get their own tip, other errors show the message; unlike
                    // the completion callback, this path has no isAdded check.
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
    
    /**
     * Fetches the visit counts for userInfor and writes them into the header; it shares no state
     * with the page requests besides the list view.
     */
    protected void getVisitorsSummary()
    {
        
        // Both callers run this before requstNetWork(1), so the header is in the list before the
        // page-1 callback sets the adapter. On older platform versions, ListView throws if
        // addHeaderView comes after setAdapter. The click offset of 1 also depends on this header,
        // so a retry does not add it again.
        if (mListView.getHeaderViewsCount() == 0) {
            mListView.addHeaderView(headerView);
        }
        
        String url="http://app.service.example/handle/ProcessHandle.ashx";
       
        HttpParamCollections collections=new HttpParamCollections();
        // Only the handler selector and user id are sent; the counts are not paged.
        collections.addParams("m", "v");
        collections.addParams("uid", userInfor.getId());
    
                
        HttpUtils.doPostAsyn(context,url, collections.getParamsString(), new HttpCallBackHanler() {

            @Override
            public void onRequestCompleteCallBack(HttpContentEntity responseEntity) {
                if(UserIndexVisitorsFragment.this.isAdded())
                {
                    if(responseEntity.isSuccessed())
                    { 
                        // Each of totalcount, todaycount and weekcount must be present and
                        // integer-valued; a count of 15 is formatted into its string resource,
                        // while a missing key throws.
                        Map<String, Object> msgData=JsonHepler.getMap(responseEntity.getContent());
                        if(msgData!=null)
                        {
                             tvTotalVisitedTimes.setText(String.format(getString(R.string.user_home_visitors_total), Integer.parseInt(msgData.get("totalcount").toString())));
                             tvTodayVisitedTimes.setText(String.format(getString(R.string.user_home_visitors_today), Integer.parseInt(msgData.get("todaycount").toString())));
                             tvWeekVisitedTimes.setText(String.format(getString(R.string.user_home_visitors_week), Integer.parseInt(msgData.get("weekcount").toString())));
                        }
                    }
                    else
                    {
                       // A server-side failure here shows only a toast and leaves the list's
                       // loading state untouched.
                       ToastUtil.showToast(responseEntity.getContentMsg());
                     }
                }
            }

            // Transport failures for the counts are ignored; the header keeps whatever text it
            // had.
            @Override
            public void onErrorCallBack(HttpErrorType errorType, String errorMsg, String url) {
            }
        });
    }


    @Override
    public void onRetry() {
        // Both requests rerun; the summary's header guard keeps the header from being added twice.
        loadingLayer.showLoadingTips();
        //获取访问统计
        getVisitorsSummary();
        //获取访问列表
        requstNetWork(1);
    }

    @Override
    protected String getFragmentTitle() {
        // Title built from the fixed label and the profile owner's id.
        return "会员访客列表:"+userInfor.getId();
    }

    @Override
    public void fragmentInAnimation() {
 
        // The container is looked up from view on each call rather than kept in a field.
        RelativeLayout containerLayout=(RelativeLayout)view.findViewById(R.id.layout_container);
        
        Animation containerAnimation=AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
        
         if(containerLayout!=null)
         {
            containerLayout.startAnimation(containerAnimation);
            // Showing and pushing the fragment pairs with the pop in fragmentOutAnimation.
            FragmentManagerHelper.showFragment(pManager, this);
            FragmentManagerHelper.pushNewTopShowFragment(this);
            containerAnimation.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    //执行初始化数据访问 
                    getVisitorsSummary();
                    // Runs after getVisitorsSummary so the header is already in the list when the
                    // page-1 callback sets the adapter.
                    requstNetWork(1);
                }
            });
         }
    }

    @Override
    public void fragmentOutAnimation() {

        RelativeLayout containerLayout=(RelativeLayout)view.findViewById(R.id.layout_container);
         
        Animation containerAnimation=AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
         
        if(containerLayout!=null)
        {
            containerLayout.startAnimation(containerAnimation);
            // The fragment leaves the top-shown stack at once and is removed from the manager only
            // when the slide-out ends.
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
                    FragmentManagerHelper.removeFragment(pManager, UserIndexVisitorsFragment.this);
                }
           });
        }
    }
}

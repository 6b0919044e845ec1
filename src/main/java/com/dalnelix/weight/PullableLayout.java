/*
 * A vertical LinearLayout that adds pull-to-refresh and pull-to-load around one content child.
 * setHeader and setFooter insert ExtraView views that negative margins keep hidden. When the
 * content is at its top or bottom, onInterceptTouchEvent takes a vertical drag past touch slop,
 * and onTouchEvent then scrolls the layout by half the drag. On lift, an armed ExtraView is pinned
 * open and the listener is called; the owner must then call stopRefresh to scroll back and allow
 * the next refresh.
 */
package com.dalnelix.weight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 可下拉刷新的LinearLayout
 */
public class PullableLayout extends LinearLayout
{
	public static final String TAG = "PullableLayout";
	
	public static final int STATUS_DOWN = 1;
	public static final int STATUS_UP = 2;
	public static final int STATUS_NORMAL = 0;
	
	public ExtraView header;
	public ExtraView footer;

	/**
	 * 监听接口
	 */
	private OnRefreshBleListener refreshListener;
	
	
	/**
	 * Zero when no pull is captured; otherwise it holds the direction until the next ACTION_UP
	 * or ACTION_CANCEL.
	 */
	public int intercepted = 0;
	
	/**
	 * Stays non-normal from a successful release until stopRefresh; while it is set, further
	 * releases start no new refresh.
	 */
	public int status = STATUS_NORMAL;

	/**
	 * The y where the drag was captured, so onTouchEvent measures from there and the touch-slop
	 * pixels before capture do not count.
	 */
	private int startY;

	private float downX = 0;
	private float downY = 0;

	// A move shorter than this stays a tap for the children.
	private int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	
	/**
	 * 实例化一个下拉刷新的布局
	 * 
	 * @param context
	 */
	public PullableLayout(Context context)
	{
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * 实例化一个下拉刷新的布局
	 * 
	 * @param context
	 * @param attrs
	 */
	public PullableLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setOrientation(LinearLayout.VERTICAL);
	}
	
	public void setRefreshListener(OnRefreshBleListener refreshListener){
		this.refreshListener = refreshListener;
	}

	/**
	 * 设置头部布局
	 * @param view
	 */
    public void setHeader(ExtraView view){
        // Null is ignored. The header goes in at index 0 with a negative top margin equal to its
        // height, which places it just above the top edge.
        if(view!=null){
            header = view;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT , header.getLayoutHeight());
            lp.topMargin = -header.getLayoutHeight();
            this.addView(header.getView(),0,lp);
        }
    }

    /**
     * 设置底部布局
     * @param view
     */
    public void setFooter(ExtraView view){
        if(view!=null){
            footer = view;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT , footer.getLayoutHeight());
            lp.bottomMargin = -footer.getLayoutHeight();
            // Appended after all current children with a negative bottom margin, so it hangs below
            // the bottom edge until a positive scroll reveals it.
            this.addView(footer.getView(),getChildCount(),lp);
        }
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
    	if(header == null && footer == null){
    		return super.onInterceptTouchEvent(ev);
    	}else{
    		float x = ev.getX();
    		float y = ev.getY();
    		//父容器将一直接受触摸事件序列,所有事件最后通过onTouchEvent执行。
    		if (ev.getAction() == MotionEvent.ACTION_DOWN){
    			downX = x;
    			downY = y;
    		}else if (ev.getAction() == MotionEvent.ACTION_MOVE){
    			//如果又接受到滚动事件，而根据判断却是横向滑动
    			if(Math.abs(x - downX) > Math.abs(y - downY) * 2) {
    				return super.onInterceptTouchEvent(ev);
    			}
        		if(intercepted > 0){
        			return super.onInterceptTouchEvent(ev);
        		}
        		if (y - downY > touchSlop){
                	//是否处于可刷新状态
                    if (canPullDown()){
                    	//设置为可拉下选项
                    	intercepted = STATUS_DOWN;
                    	startY = (int) y;
                    	return true;
                    }           
    			}else if (downY - y > touchSlop){
    				//判断是否为可上拉
    				if (canPullUp()){
                    	//处于可上拉选项
                    	intercepted = STATUS_UP;
                    	startY = (int) y;
                    	return true;
                    }
    			}
    		}
    		//将所有事件呈现给onTouchEvent进行响应
    		return super.onInterceptTouchEvent(ev);
    	}
    }

    /**
     * Reads the content at index 1 because the header, which must exist here, sits at index 0; so
     * the content must already be child 0 when setHeader inserts the header ahead of it.
     */
    private boolean canPullDown(){
		if(header == null){
			return false;
		}
        //如果是listview
        View childView = this.getChildAt(1);
        
        // A list counts as at its top when it is empty, or when its first visible position is 0
        // and its first child's top is within 2 pixels of the list's top padding.
        if (childView instanceof AbsListView){
            if (((AbsListView) childView).getChildCount() < 1)
            {
                return true;
            }
            // 子项目的top与父项目的top
            int top = ((AbsListView) childView).getChildAt(0).getTop();
            int pad = ((AbsListView) childView).getListPaddingTop();
            if ((Math.abs(top - pad) < 3) && ((AbsListView) childView).getFirstVisiblePosition() == 0)
            {
                return true;
            }else{
            	return false;
            }
        }else if (childView instanceof ScrollView){
        	 if (((ScrollView) childView).getScrollY() == 0){
                 return true;
             }else{
            	 return false;
             }
        }else if (childView instanceof WebView){
            if (((WebView) childView).getScrollY() == 0){
                return true;
            }else{
           	 	return false;
            }
        }        
        return true;
    }

    /**
     * 查看View是否已经不能够继续向上滑动
     * @return
     */
    private boolean canPullUp(){
    	if(footer == null){
			return false;
		}
    	// Without a header the content is child 0; with one it is child 1.
    	int index = 0;
    	if(header != null){
    		index = 1;
    	}
    	
        View child = this.getChildAt(index);
    	
        if(child instanceof AbsListView){
        	AbsListView absListView = (AbsListView)child;
        	if(absListView.getChildCount() < 1){
				return true;
			}
        	//如果最后一个位置的项目大于这个父容器的最后位置,listview滑动到底部
			int bottom = absListView.getChildAt(absListView.getChildCount()-1).getBottom();
			int end =   absListView.getBottom() - absListView.getListPaddingBottom();
			//判断是否为倒数第一项
			if(end - bottom > -1 && absListView.getLastVisiblePosition() == absListView.getAdapter().getCount() - 1){
				return true;
			}else{
				return false;
			}
        }else if(child instanceof ScrollView){
        	ScrollView scrollView = (ScrollView)child;
        	//不能滑动时，将会为true
        	return scrollView.getScrollY() >= scrollView.getChildAt(0).getHeight() - scrollView.getMeasuredHeight();
        }else if(child instanceof WebView){
        	WebView webView = (WebView)child;
        	return webView.getScrollY() >= webView.getContentHeight() * webView.getScale() - webView.getMeasuredHeight();
        }
        return true;
    }
    
    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	if(event.getAction() == MotionEvent.ACTION_UP) {
            // header is non-null here, since canPullDown only captures a downward drag when a
            // header exists.
            if (intercepted == STATUS_DOWN)
            {
                // A release that comes while a refresh is still running, or before the header is
                // armed, just scrolls the header back out of view.
                if (header.canRefresh() && status == STATUS_NORMAL) {
                	//加载完成前，header将一直处于显现状态被容器固顶。
                	status = STATUS_DOWN;
                	header.onRefresh();
                	//彻底显现
                	setHeader(header.getLayoutHeight(), true);
                	if (refreshListener != null) {
						refreshListener.onPullDown();
					}
				}else{
					//没有达到刷新条件，直接隐藏
					setHeader(0 ,true);
				}
            }else if(intercepted == STATUS_UP){
           	 	if (footer.canRefresh() && status == STATUS_NORMAL) {
           	 		//加载完成前，footer将一直处于被顶着的状态被容器固定。
            	 	status = STATUS_UP;
            	 	footer.onRefresh();
            	 	if (refreshListener != null) {
                    	refreshListener.onPullUp();
                    }
					setFooter(footer.getLayoutHeight(), true);
				}else{
					//没有达到刷新条件，直接隐藏
					setFooter(0, true);
				}
           }
           intercepted = 0;
        }else if(event.getAction() == MotionEvent.ACTION_CANCEL){
        	// Taken away before the finger lifted: hide what the pull showed and refresh nothing.
        	this.scrollTo(0, 0);
        	intercepted = 0;
        }else if(event.getAction() == MotionEvent.ACTION_MOVE){
        	int currentY = (int) event.getY();
        	if (intercepted == STATUS_DOWN){
        		// Halving gives a resistant feel: a 300 px drag scrolls 150 px, which just reaches
        		// a 50dp header at density 3.0.
        		int dis = (currentY - startY) / 2;
        		// Moving back above the start point does not scroll the other way; the layout
        		// keeps its last positive offset.
        		if(dis > 0){
        			setHeader(dis ,false);
        		}
        	}else if(intercepted == STATUS_UP){
        		int dis = (startY - currentY) / 2;
        		if(dis > 0){
        			setFooter(dis ,false);
        		}
        	}
        }
        return super.onTouchEvent(event);
    }
    //当滑动出现后便将header的高度一直固定
    private void setHeader(int height ,boolean isFixed){
    	/**
    	 * isFixed为true 时代表下拉动作要做结束处理。
    	 */
        if(header!=null && !isFixed)
        {
            header.onPull(height);
        }
        this.scrollTo(0, -height);
    }

    private void setFooter(int height ,boolean isFixed){
    	if(footer!=null && !isFixed)
        {
            footer.onPull(height);
        }
        this.scrollTo(0, height);
    }
    
	/**
	 * The owner calls this once loading ends. obj goes to the active ExtraView's onFinish, and
	 * resetting status lets the next release refresh again.
	 */
	public void stopRefresh(Object obj){
        this.scrollTo(0, 0);
        if(status == STATUS_DOWN){
            header.onFinish(obj);
        }else if(status == STATUS_UP){
            footer.onFinish(obj);
        }
        status = STATUS_NORMAL;
        this.postInvalidate();
    }

    /**
     * Contract for header and footer views. The four codes are their states, getLayoutHeight is
     * their pixel height for the margins and for pinning, onPull gets the revealed pixels, and
     * canRefresh is asked on release.
     */
    public interface ExtraView
    {
        public static final int PULL_To_REFRESH = 0;
        public static final int RELEASE_To_REFRESH = 1;
        public static final int REFRESHING = 2;
        public static final int DONE = 3;
        
        

        public int getLayoutHeight();
        
        public View getView();
        
        public void onPull(final int length);
        
        /**
         * 刷新结束时调用
         * @param obj
         */
        public void onFinish(Object obj);

        public void onRefresh();
        
        public boolean canRefresh();
    }
    
    /**
     * 刷新时监听
     */
    public interface OnRefreshBleListener
    {

        /**
         * 下拉刷新
         */
        public void onPullDown();
        
        /**
         * 上拉加载
         */
        public void onPullUp();
    }
}

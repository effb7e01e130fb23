/*
 * Package-private contract for a pull-to-refresh header: four state codes from 0 to 3 and
 * callbacks for finger movement, release and the end of a refresh.
 */
package com.seltetec.nfmedia.widget.xrecyclerview;

interface BaseRefreshHeader {

    int STATE_NORMAL = 0;
    int STATE_RELEASE_TO_REFRESH = 1;
    int STATE_REFRESHING = 2;
    int STATE_DONE = 3;

    /**
     * 手指移动的回调,改变headerView内容位置
     *
     * @param delta 移动距离
     */
    void onMove(float delta);

    /**
     * 是否需要开始状态,也就是释放到下一个状态,true为正常.响应onRefresh()回调,false为直接隐藏headerView
     */
    boolean releaseAction();

    /**
     * 刷新完毕的回调,更新headerView状态,隐藏headerView
     */
    void refreshComplate();
}

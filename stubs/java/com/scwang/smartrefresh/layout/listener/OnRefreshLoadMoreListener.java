// Stand-in for SmartRefreshLayout 1.x (not served by any registry here): both callbacks.
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}

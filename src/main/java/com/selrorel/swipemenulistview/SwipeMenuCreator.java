package com.selrorel.swipemenulistview;

/**
 * Callback that fills a SwipeMenu; viewType lets different row types get different menus.
 */
public abstract interface SwipeMenuCreator
{
  public abstract void create(SwipeMenu menu, int viewType);
}

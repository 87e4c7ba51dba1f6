package com.selrorel.swipemenulistview;

/**
 * Callback that fills a SwipeMenu; position lets different rows get different menus.
 */
public interface SwipeMenuCreator
{
  public void create(SwipeMenu menu, int position);
}

/*
 * When run, smoothly scrolls the fragment's pageScroll view back to its top-left corner, (0, 0).
 */
package org.jalvivik.tasks;

class ScrollToTopRunnable implements Runnable
{
   final TasksFragment fragment;

   ScrollToTopRunnable(TasksFragment fragment)
   {
      this.fragment = fragment;
   }

   @Override
   public void run()
   {
      fragment.pageScroll.smoothScrollTo(0, 0);
   }
}

// Stand-in for the slide-menu library com.coboltforge.slidemenu (served by no registry here),
// written from SafeCab's calls: the listener told which menu item was tapped.
package com.coboltforge.slidemenu;

public interface SlideMenuInterface {
    interface OnSlideMenuItemClickListener {
        void onSlideMenuItemClick(int itemId);
    }
}

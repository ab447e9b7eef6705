package it.carsh.interfaces;

/**
 * Implemented by the drawer's host; receives the position of the item the user selected.
 */
public interface NavigationDrawerCallbacks {
    /**
     * Called when an item in the navigation drawer is selected.
     */
    void onNavigationDrawerItemSelected(int position);
}

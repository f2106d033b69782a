/*
 * Callback interface whose single method receives a SwipeMenu in create.
 */
package com.taltetro.view;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}

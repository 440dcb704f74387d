/*
 * Binds DetalheFreteActivity's sheet layout and floating button to the views with ids bottom_sheet
 * and fab. Clicks on the fab go through a debouncing listener to onFabClick, and unbind clears
 * both fields.
 */
package com.alrolor.polifreteandroid;

import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.github.fabtransitionactivity.SheetLayout;

public class DetalheFreteActivity$$ViewBinder<T extends DetalheFreteActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the view is missing, so the layout
    // must contain both ids.
    view = finder.findRequiredView(source, R.id.bottom_sheet, "field 'mSheetLayout'");
    target.mSheetLayout = finder.castView(view, R.id.bottom_sheet, "field 'mSheetLayout'");
    view = finder.findRequiredView(source, R.id.fab, "field 'mFab' and method 'onFabClick'");
    target.mFab = finder.castView(view, R.id.fab, "field 'mFab'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFabClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mSheetLayout = null;
    target.mFab = null;
  }
}

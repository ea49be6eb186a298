/*
 * Fills GuideActivity's six view fields from the views under the given source, looking each one up
 * by ID. Each view is cast to its field's type, except the buttons layout, which stays a plain
 * View. unbind nulls the same six fields, so a field added to one method needs adding to the
 * other.
 */
package kr.rendavex.shopping;

import android.view.View;

import butterknife.ButterKnife;

public class GuideActivity$$ViewBinder<T extends GuideActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Each lookup reuses this local; the description string names the field in the error raised
    // when a required view is missing.
    View view;
    view = finder.findRequiredView(source, R.id.guide_viewPager, "field 'guideViewpager'");
    target.guideViewpager = finder.castView(view, R.id.guide_viewPager, "field 'guideViewpager'");
    view = finder.findRequiredView(source, R.id.guide_navi_ico1, "field 'guideNaviIco1'");
    target.guideNaviIco1 = finder.castView(view, R.id.guide_navi_ico1, "field 'guideNaviIco1'");
    view = finder.findRequiredView(source, R.id.guide_navi_ico2, "field 'guideNaviIco2'");
    target.guideNaviIco2 = finder.castView(view, R.id.guide_navi_ico2, "field 'guideNaviIco2'");
    view = finder.findRequiredView(source, R.id.guide_navi_ico3, "field 'guideNaviIco3'");
    target.guideNaviIco3 = finder.castView(view, R.id.guide_navi_ico3, "field 'guideNaviIco3'");
    view = finder.findRequiredView(source, R.id.guide_button, "field 'guideButton'");
    target.guideButton = finder.castView(view, R.id.guide_button, "field 'guideButton'");
    view = finder.findRequiredView(source, R.id.guide_buttons_layout, "field 'guideButtonsLayout'");
    target.guideButtonsLayout = view;
  }

  @Override public void unbind(T target) {
    target.guideViewpager = null;
    target.guideNaviIco1 = null;
    target.guideNaviIco2 = null;
    target.guideNaviIco3 = null;
    target.guideButton = null;
    target.guideButtonsLayout = null;
  }
}

// Stand-in for the support library's Fragment (shrunk name `g` in the first commit): a thin
// layer over the framework's android.app.DialogFragment. The framework lifecycle callbacks call
// the short names that the app's fragments override; only `f` keeps showing itself as a dialog.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.DialogFragment {

    /** Whether this fragment shows its view in a dialog; only the dialog fragment `f` does. */
    boolean showsAsDialog() {
        return false;
    }

    // Framework callbacks, each handed to its short name.

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        a(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!showsAsDialog()) {
            setShowsDialog(false);
        }
        a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        F_();
    }

    @Override
    public void onStart() {
        super.onStart();
        g();
    }

    @Override
    public void onResume() {
        super.onResume();
        x();
    }

    @Override
    public void onPause() {
        super.onPause();
        z_();
    }

    @Override
    public void onStop() {
        super.onStop();
        A_();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        h();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        z();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        e();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        e(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        a(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        a(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item) || super.onOptionsItemSelected(item);
    }

    // Short names: the points subclasses override. The defaults add nothing.

    /** onAttach. */
    public void a(Activity activity) {
    }

    /** onCreate. */
    public void a(Bundle savedInstanceState) {
    }

    /** onCreateView: the fragment's view, or null for none. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onViewCreated. */
    public void a(View view, Bundle savedInstanceState) {
    }

    /** onActivityCreated. */
    public void F_() {
    }

    /** onStart. */
    public void g() {
    }

    /** onResume. */
    public void x() {
    }

    /** onPause. */
    public void z_() {
    }

    /** onStop. */
    public void A_() {
    }

    /** onDestroyView. */
    public void h() {
    }

    /** onDestroy. */
    public void z() {
    }

    /** onDetach. */
    public void e() {
    }

    /** onSaveInstanceState. */
    public void e(Bundle outState) {
    }

    /** onActivityResult. */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    /** onCreateOptionsMenu. */
    public void a(Menu menu, MenuInflater inflater) {
    }

    /** onOptionsItemSelected: true when the item was handled. */
    public boolean a(MenuItem item) {
        return false;
    }

    // Helpers.

    /** The context the fragment runs in: its activity. */
    public Context l() {
        return getActivity();
    }

    /** The host activity. */
    public AppCompatActivity n() {
        return (AppCompatActivity) getActivity();
    }

    public Resources o() {
        return getResources();
    }

    /** The fragment manager this fragment belongs to. */
    public FragmentManager p() {
        return new FragmentManager(getFragmentManager());
    }

    /** The arguments. */
    public Bundle j() {
        return getArguments();
    }

    /** Sets the arguments. */
    public void g(Bundle args) {
        setArguments(args);
    }

    /** isAdded. */
    public boolean t() {
        return isAdded();
    }

    /** setHasOptionsMenu. */
    public void d(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    /** getString. */
    public String a(int resId) {
        return getString(resId);
    }

    /** startActivity. */
    public void a(Intent intent) {
        startActivity(intent);
    }
}

/*
 * Shows real-time, daily and monthly reports in one ListView, switched by three tab buttons. When
 * its view is created it starts a latest-day and a latest-month HTTPTask request with this
 * fragment as the listener. It also passes any response already stored in SharedPreferences under
 * the same URL straight to onPostExecuted, so stored data can fill the lists before the network
 * reply. onPostExecuted picks the report type from the URL, loadfromResponse strips the callback
 * wrapper, and loadfromjson refills the shared lists in place and notifies any adapter. The tab
 * handlers build adapters lazily from those lists, and a favourite-city change rebuilds every item
 * by copy.
 */
package com.jaldara.jsaq;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldara.jsaq.adapter.MonthlyReportListAdapter;
import com.jaldara.jsaq.adapter.ReportListAdapter;
import com.jaldara.jsaq.bean.MonthlyReport;
import com.jaldara.jsaq.bean.Report;
import com.jaldara.jsaq.util.Constants;
import com.jaldara.jsaq.util.Crashlytics;
import com.jaldara.jsaq.util.HTTPTask;
import com.jaldara.jsaq.util.Helper;
import com.jaldara.jsaq.util.MyLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens both for HTTPTask results and for favourite-city changes from LeftFragment; the report
 * lists below are the state shared between those callbacks and the tab handlers.
 */
public class RightFragment extends Fragment implements HTTPTask.onPostExecuteLtener, LeftFragment.OnFavCityListener {
    /**
     * Each instance of this fragment has its own list view and adapters.
     */
    ListView listView;
    /**
     * Displayed only when non-null; the LatestDay response fills reportItems_daily_report, not
     * this list, and this field is public.
     */
    public ArrayList<Report> reportItems_real_time;
    /**
     * Adapters are created on first use and then reused; each wraps the list object itself, so
     * in-place refills reach the screen through notifyDataSetChanged.
     */
    ReportListAdapter reportAdapter_real_time;
    public ArrayList<Report> reportItems_daily_report;
    ReportListAdapter reportAdapter_daily_report;
    public ArrayList<MonthlyReport> reportItems_monthly_report;
    MonthlyReportListAdapter reportAdapter_monthly_report;
    public Button btn_real_time, btn_daily_report, btn_monthly_report;
    /**
     * Passed to MyLog.showError when a JSON response cannot be parsed.
     */
    private static final String tag = "RightFragment";

    /**
     * Creates the fragments view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_right, container, false);
        try {
            listView = (ListView) rootView.findViewById(R.id.list);


            btn_real_time = (Button) rootView.findViewById(R.id.real_time_report);
            btn_real_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn_real_timeClicked();
                }
            });
            btn_daily_report = (Button) rootView.findViewById(R.id.daily_report);
            btn_daily_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn_daily_reportClicked();
                }
            });
            btn_monthly_report = (Button) rootView.findViewById(R.id.monthly_report);
            btn_monthly_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn_monthly_reportClicked();
                }
            });
            //select real time by default
            btn_real_time.setBackgroundResource(R.drawable.bg_report_underline);
            // Looks up update_time through rootView because the fragment's view is not yet
            // attached to the activity during onCreateView. The label gets the first item's
            // MonitorTime_full.
            if (reportItems_real_time != null && reportItems_real_time.size() > 0) {
                reportAdapter_real_time = new ReportListAdapter(getActivity(), reportItems_real_time);
                listView.setAdapter(reportAdapter_real_time);
                TextView update_time = (TextView) rootView.findViewById(R.id.update_time);
                update_time.setText(getString(R.string.update_time) + reportItems_real_time.get(0).MonitorTime_full);
            }

            // The same URL string is rebuilt as the cache key below and again in onPostExecuted
            // for routing, so all three must stay identical or cached and fresh responses will not
            // be matched.
            HTTPTask task = new HTTPTask(this, getActivity());
            task.execute(
                    getResources().getString(R.string.api_host) + getString(R.string.api_LatestDay) + Helper.getParamURL(null),
                    getString(R.string.api_http_get));
            SharedPreferences sp = getActivity().getSharedPreferences(
                    Constants.Extra.CACHE, Context.MODE_PRIVATE);
            String resp = sp.getString(
                    getResources().getString(R.string.api_host) + getString(R.string.api_LatestDay) + Helper.getParamURL(null), null);
            // A cached response is handled synchronously here, before the request started above
            // can finish; a later result through onPostExecuted clears and refills the same list.
            if (resp != null) {
                this.onPostExecuted(
                        getResources().getString(R.string.api_host) + getString(R.string.api_LatestDay) + Helper.getParamURL(null), resp);
            }
            //load monthly report
            task = new HTTPTask(this, getActivity());
            task.execute(
                    getResources().getString(R.string.api_host) + getString(R.string.api_LatestMonth) + Helper.getParamURL(null),
                    getString(R.string.api_http_get));
            resp = sp.getString(
                    getResources().getString(R.string.api_host) + getString(R.string.api_LatestMonth) + Helper.getParamURL(null), null);
            if (resp != null) {
                this.onPostExecuted(
                        getResources().getString(R.string.api_host) + getString(R.string.api_LatestMonth) + Helper.getParamURL(null), resp);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            // Any failure during setup makes the fragment return no view at all.
            rootView = null;
        }
        return rootView;
    }

    /**
     * Shows the daily container, then either a loading message while the list is null, or binds
     * the adapter, sets the time label and moves the underline. An empty list makes get(0) throw;
     * the catch logs it, leaving the adapter bound but the underline on the previous tab.
     */
    public void btn_real_timeClicked() {
        try {
            getActivity().findViewById(R.id.monthly).setVisibility(View.GONE);
            getActivity().findViewById(R.id.daily).setVisibility(View.VISIBLE);

            if (reportItems_real_time == null) {
                MyLog.showMessage(getActivity(), getResources().getString(R.string.loading_msg));
            } else {
                if (reportAdapter_real_time == null) {
                    reportAdapter_real_time = new ReportListAdapter(getActivity(), reportItems_real_time);
                }
                listView.setAdapter(reportAdapter_real_time);
                TextView update_time = (TextView) getActivity().findViewById(R.id.update_time);
                update_time.setText(getString(R.string.update_time) + reportItems_real_time.get(0).MonitorTime_full);
                //set selected tab underlined
                btn_real_time.setBackgroundResource(R.drawable.bg_report_underline);
                btn_daily_report.setBackgroundResource(0);
                btn_monthly_report.setBackgroundResource(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Same flow as the real-time tab, using the list filled by the LatestDay response and
     * labelling it with the first item's MonitorTime_MMdd.
     */
    public void btn_daily_reportClicked() {
        try {
            getActivity().findViewById(R.id.monthly).setVisibility(View.GONE);
            getActivity().findViewById(R.id.daily).setVisibility(View.VISIBLE);

            if (reportItems_daily_report == null) {
                MyLog.showMessage(getActivity(), getResources().getString(R.string.loading_msg));
            } else {
                if (reportAdapter_daily_report == null) {
                    reportAdapter_daily_report = new ReportListAdapter(getActivity(), reportItems_daily_report);
                }
                listView.setAdapter(reportAdapter_daily_report);
                TextView update_time = (TextView) getActivity().findViewById(R.id.update_time);
                update_time.setText(getString(R.string.daily_report_time) + reportItems_daily_report.get(0).MonitorTime_MMdd);
                //set selected tab underlined
                btn_real_time.setBackgroundResource(0);
                btn_daily_report.setBackgroundResource(R.drawable.bg_report_underline);
                btn_monthly_report.setBackgroundResource(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Reverses the visibility swap, showing the monthly container and hiding the daily one, and
     * binds a MonthlyReportListAdapter built with the item_right_monthly_report layout.
     */
    public void btn_monthly_reportClicked() {
        try {
            getActivity().findViewById(R.id.monthly).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.daily).setVisibility(View.GONE);

            if (reportItems_monthly_report == null) {
                MyLog.showMessage(getActivity(), getResources().getString(R.string.loading_msg));
            } else {
                if (reportAdapter_monthly_report == null) {
                    reportAdapter_monthly_report = new MonthlyReportListAdapter(getActivity(), R.layout.item_right_monthly_report,
                            reportItems_monthly_report);
                }
                listView.setAdapter(reportAdapter_monthly_report);
                TextView update_time = (TextView) getActivity().findViewById(R.id.update_time);
                // The monthly tab shows the date of the first entry.
                update_time.setText(getString(R.string.monthly_report_time) + reportItems_monthly_report.get(0).MonitorTime_yyyyMM);
                //set selected tab underlined
                btn_real_time.setBackgroundResource(0);
                btn_daily_report.setBackgroundResource(0);
                btn_monthly_report.setBackgroundResource(R.drawable.bg_report_underline);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Routes by substring match: a request containing the LatestDay URL is report type 1 (daily),
     * one containing the LatestMonth URL is type 2 (monthly), and anything else is ignored. Called
     * both from the cache path in onCreateView and as the HTTPTask listener.
     */
    @Override
    public void onPostExecuted(String request, String repsonse) {
        try {
            if (request.indexOf(getResources().getString(R.string.api_host) + getString(R.string.api_LatestDay) + Helper.getParamURL
                    (null)) != -1) {
                loadfromResponse(repsonse, 1);
            } else if (request.indexOf(getResources().getString(R.string.api_host) + getString(R.string.api_LatestMonth) + Helper
                    .getParamURL(null)) != -1) {
                loadfromResponse(repsonse, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }


    /**
     * Strips a wrapper of the form callback(...). Since "callback" is 8 characters, the substring
     * runs from index 9 to one before the end, so callback({"Status":1}) becomes {"Status":1}. A
     * null response, or one of 10 characters or fewer, shows the error_other message instead.
     */
    private void loadfromResponse(String s, int report_type) {
        try {
            if (s != null && s.length() > "callback".length() + 2) {
                loadfromjson(s.substring("callback".length() + 1, s.length() - 1), report_type);
            } else {
                MyLog.showMessage(getActivity(), "007" + getString(R.string.error_other));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Status 1 fills the list for report_type. Status -2014 shows InfoList to the user. Any other
     * status passes InfoList only to showDebug. A malformed body or a missing key throws
     * JSONException, which is reported through showError with this tag.
     */
    private void loadfromjson(String s, int report_type) {
        JSONArray result;
        try {
            JSONObject json = new JSONObject(s);
            if (json.getInt("Status") == 1) {
                int len;
                if (report_type == 1) {
                    // Type 1 expects Data to be an array and makes one Report from each element.
                    result = json.getJSONArray("Data");
                    len = result.length();
                    // Refills the same list on each response, so a later response replaces the
                    // earlier items rather than adding to them, and the adapter shows them.
                    if (reportItems_daily_report == null) {
                        reportItems_daily_report = new ArrayList<Report>();
                    } else {
                        reportItems_daily_report.clear();
                    }
                    JSONObject canton;
                    Report r;
                    for (int i = 0; i < len; i++) {
                        canton = result.getJSONObject(i);
                        r = new Report(canton);
                        reportItems_daily_report.add(r);
                    }
                    // Notifies only if the daily tab has already built its adapter; otherwise that
                    // tab builds one from this list when first selected.
                    if (reportAdapter_daily_report != null) {
                        reportAdapter_daily_report.notifyDataSetChanged();
                    }
                } else if (report_type == 2) {
                    // Type 2 expects Data to be an object. Its UpdateTime is given to every
                    // MonthlyReport together with each EntityList element.
                    JSONObject data = json.getJSONObject("Data");
                    String dt = data.getString("UpdateTime");
                    result = data.getJSONArray("EntityList");
                    len = result.length();
                    if (reportItems_monthly_report == null) {
                        reportItems_monthly_report = new ArrayList<MonthlyReport>();
                    } else {
                        reportItems_monthly_report.clear();
                    }
                    JSONObject canton;
                    MonthlyReport r;
                    for (int i = 0; i < len; i++) {
                        canton = result.getJSONObject(i);
                        r = new MonthlyReport(canton, dt);
                        reportItems_monthly_report.add(r);
                    }
                    if (reportAdapter_monthly_report != null) {
                        reportAdapter_monthly_report.notifyDataSetChanged();
                    }
                }
            } else if (json.getInt("Status") == -2014) {
                MyLog.showMessage(getActivity(), json.getString("InfoList"));
            } else {
                MyLog.showDebug(getActivity(), json.getString("InfoList"));
            }

        } catch (JSONException e) {
            MyLog.showError(getActivity(), tag, e.getLocalizedMessage());
            // Parse errors print a stack trace only in developer mode and are not sent to
            // Crashlytics, unlike the other exceptions here.
            if (MyApplication.DEVELOPER_MODE) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * rebuilds the report lists when the fav cities change
     */
    private void refresh() {
        try {
            // Each list is refilled with copies made by the copy constructors, while the list
            // objects themselves are kept. Adapters that hold them therefore show the new items
            // after notifyDataSetChanged.
            ArrayList<Report> list = new ArrayList<Report>();
            if (reportItems_real_time != null) {
                list.clear();
                for (Report r : reportItems_real_time) {
                    list.add(new Report(r));
                }
                reportItems_real_time.clear();
                reportItems_real_time.addAll(list);
                if (reportAdapter_real_time != null) {
                    reportAdapter_real_time.notifyDataSetChanged();
                }
            }
            if (reportItems_daily_report != null) {

                // The same buffer is reused for the daily list, so it is emptied first to drop the
                // real-time copies.
                list.clear();
                for (Report r : reportItems_daily_report) {
                    list.add(new Report(r));
                }
                reportItems_daily_report.clear();
                reportItems_daily_report.addAll(list);
                if (reportAdapter_daily_report != null) {
                    reportAdapter_daily_report.notifyDataSetChanged();
                }
            }
            // MonthlyReport needs its own buffer because the copies are of a different type.
            ArrayList<MonthlyReport> list2 = new ArrayList<MonthlyReport>();
            if (reportItems_monthly_report != null) {
                for (MonthlyReport r : reportItems_monthly_report) {
                    list2.add(new MonthlyReport(r));
                }
                reportItems_monthly_report.clear();
                reportItems_monthly_report.addAll(list2);
                if (reportAdapter_monthly_report != null) {
                    reportAdapter_monthly_report.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onFavCityChanged() {
        // Called by LeftFragment when favourite cities change; no request is made, and only the
        // items already loaded are rebuilt.
        refresh();
    }

    /**
     * Default-city changes have no effect on this fragment.
     */
    @Override
    public void onDefaultCityChanged() {
    }
}

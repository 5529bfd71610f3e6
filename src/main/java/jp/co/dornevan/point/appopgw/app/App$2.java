package jp.co.dornevan.point.appopgw.app;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * Filter that matches every request, so cancelAll with it cancels the whole queue.
 */
class App$2 implements RequestQueue.RequestFilter
{
  @Override
  public boolean apply(Request<?> request)
  {
    return true;
  }
}

/*
 * Builds the home banner pages for a ViewPager. Each HomeBanner becomes a weather card (type 1),
 * an oil-price card (type 2), a clickable image (types 3 and 4), or an empty View for any other
 * type. The banner list, weather/oil data and city name come in through setters, and each setter
 * calls notifyDataSetChanged. Because getItemPosition answers POSITION_NONE, that call makes the
 * pager rebuild every page, so instantiateItem always reads the newest fields. Clicks go to the
 * HomeBannerListener held here, which may be null, in which case they are dropped.
 */
package com.android.cheyooh.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cheyooh.Models.HomeBanner;
import com.android.cheyooh.Models.NewOil;
import com.android.cheyooh.Models.WeatherOfDay;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.resultdata.WeatherOilResultData;
import com.android.cheyooh.util.AsyncImageLoader;
import com.android.cheyooh.util.CalendarUtil;
import com.android.cheyooh.util.Constants;
import com.android.cheyooh.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class HomeBannerPagerAdapter extends PagerAdapter implements
        AsyncImageLoader.ImageDownloadStste {

    private static final String TAG = "HomeBannerPagerAdapter";
    /**
     * Read directly by getCount and instantiateItem, so setBanners must be called before the
     * adapter is attached to a pager.
     */
    private List<HomeBanner> mList;
    private Context mContext;
    private HomeBannerView.HomeBannerListener mListener;
    /**
     * May be null; the weather and oil cards then fill only the city, date and background and
     * leave the rest at layout defaults.
     */
    private WeatherOilResultData mWeatherOil;
    private String mCity;
    private AsyncImageLoader mLoader;

    public HomeBannerPagerAdapter(Context context, AsyncImageLoader loader) {
        mContext = context;
        mLoader = loader;
    }

    public void setBanners(List<HomeBanner> banners) {
        mList = banners;
        notifyDataSetChanged();
    }

    public void setListener(HomeBannerView.HomeBannerListener l) {
        mListener = l;
    }

    public void setWeatherOil(WeatherOilResultData wo) {
        mWeatherOil = wo;
        notifyDataSetChanged();
    }

    /**
     * Download callbacks are accepted but ignored; the adapter is passed as the callback only
     * because displayImage takes one.
     */
    @Override
    public void imageDownloadState(String url) {
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * POSITION_NONE makes the pager destroy and re-create every page on notifyDataSetChanged, so
     * new weather, oil or city values appear without tracking which page holds them.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        View view = null;
        // The modulo maps any position back into the list, e.g. position 5 with 2 banners gives
        // banner 1.
        final HomeBanner b = mList.get(position % mList.size());
        LayoutInflater li = LayoutInflater.from(mContext);
        if (b.getType() == 1) {
            view = li.inflate(R.layout.weather_banner_layout, null);
            setWeatherView(view, b.getPicUrl());
        } else if (b.getType() == 2) {
            view = li.inflate(R.layout.oil_banner_layout, null);
            setOilView(view, b.getPicUrl());
        } else if (b.getType() == 4 || b.getType() == 3) {
            view = li.inflate(R.layout.image_banner_layout, null);
            ImageView bg = (ImageView) view.findViewById(R.id.image_banner_bg);
            mLoader.displayImage(b.getPicUrl(), bg, R.drawable.default_banner_bg, HomeBannerPagerAdapter.this);
           // The listener captures b, so each image page reports its own type, click URL and
           // picture URL.
           bg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					   if (mListener != null) {
						   mListener.onBannerClicked(b.getType(),b.getClickUrl(),b.getPicUrl());
				        }
				}
			});
        }
        // Unmatched types still get a page object so the pager has something to add and later
        // remove.
        if (view == null) {
            view = new View(mContext);
        }
        // The same view is added and returned as the page key; isViewFromObject matches them by
        // identity.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }


    /**
     * Builds a drawable name from the enum's string form and the picture id, e.g.
     * "weather_icon_%s_%s" with middle and "7". getIdentifier returns 0 when no drawable has that
     * name, and then defaultPicId is shown instead.
     */
    private void displayImage(ImageView imageview, Constants.WeatherIconType picType, String picId,
    		int defaultPicId) {
        Resources res = mContext.getResources();
        int id = 0;
            id = res.getIdentifier(String.format("weather_icon_%s_%s", picType, picId),
            		"drawable",mContext.getPackageName());
        if (id == 0) {
            id = defaultPicId;
        }
        imageview.setImageResource(id);
    }

    private void setWeatherView(View view, String url) {
        // One listener serves both buttons by switching on the clicked view's id; each click is
        // logged to MobclickAgent before the callback, and nothing happens when no listener is
        // set.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    switch (v.getId()) {
                        case R.id.weather_banner_choose_city:
                        	MobclickAgent.onEvent(mContext, "1_1");
                            mListener.onCityChoose();
                            break;
                        case R.id.weather_banner_weather_detail:
                        	MobclickAgent.onEvent(mContext, "1_2");
                            mListener.onWeatherDetail();
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        view.findViewById(R.id.weather_banner_choose_city).setOnClickListener(listener);
        view.findViewById(R.id.weather_banner_weather_detail).setOnClickListener(listener);

        TextView city = (TextView) view.findViewById(R.id.weather_banner_city);
        TextView weekday = (TextView) view.findViewById(R.id.weather_banner_weekday);
        TextView date = (TextView) view.findViewById(R.id.weather_banner_date);
        TextView temp = (TextView) view.findViewById(R.id.weather_banner_temp);
        TextView weather = (TextView) view.findViewById(R.id.weather_banner_weather);
        TextView washtip = (TextView) view.findViewById(R.id.weather_banner_car_wash);
        ImageView icon = (ImageView) view.findViewById(R.id.weather_banner_icon);

        TextView restrict1 = (TextView) view.findViewById(R.id.weather_banner_restrict1);
        TextView restrict2 = (TextView) view.findViewById(R.id.weather_banner_restrict2);
        TextView restrict3 = (TextView) view.findViewById(R.id.weather_banner_restrict3);

        city.setText(mCity);
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12 for both the date text and
        // CalendarUtil.
        int sMonth = calendar.get(Calendar.MONTH) + 1;
        int sday = calendar.get(Calendar.DAY_OF_MONTH);
        CalendarUtil cal = new CalendarUtil(calendar.get(Calendar.YEAR),sMonth, sday);
        String weekstr = cal.getChineseWeek();
        date.setText(String.format(mContext.getString(R.string.date_format), sMonth, sday));

        weekday.setText(mContext.getResources().getString(R.string.week) + weekstr);
        ImageView bg = (ImageView) view.findViewById(R.id.weather_banner_bg);

        mLoader.displayImage(url, bg, R.drawable.default_weather_bg,
                HomeBannerPagerAdapter.this);

        // Without data only city, date, weekday and background are set; temperature, icon,
        // description and restriction views keep their layout contents.
        if (mWeatherOil == null) {
            LogUtil.d(TAG, "no weather oil data");
        } else {
            ArrayList<WeatherOfDay> data = mWeatherOil.getWeatherDatas();
            if (data == null || data.size() == 0) {
                LogUtil.d(TAG, "no weather data");
            } else {
                // The first entry of the weather list is treated as today.
                WeatherOfDay today = data.get(0);
                displayImage(icon, Constants.WeatherIconType.middle, today.getPicId(),R.drawable.weather_default_middle);
                // E.g. low 3 and high 12 give "3/12" followed by the degree Celsius sign.
                temp.setText(today.getTemperatureLow() + "/" + today.getTemperatureHight()
                        + "\u2103");
                weather.setText(today.getDescribe());
                // An empty wash value leaves washtip at its layout visibility; a value equal to
                // the has_no_wash_info string hides it.
                if (!TextUtils.isEmpty(today.getWashCar())) {
                	if (mContext.getResources().getString(R.string.has_no_wash_info).equals(today.getWashCar()) || today.getWashCar().equals("")) {
                		washtip.setVisibility(View.INVISIBLE);
                	} else {
                		washtip.setVisibility(View.VISIBLE);
                		washtip.setText(today.getWashCar());
                	}
                }
                View restrictView = view.findViewById(R.id.weather_banner_restrict_view);
                String restrict = today.getRestrict();
               if (TextUtils.isEmpty(restrict)) {
            	   restrictView.setVisibility(View.GONE);
               } else {
            	   restrictView.setVisibility(View.VISIBLE);
                   // Up to three comma-separated entries fill the three labels in order, e.g.
                   // "1,6" shows 1 and 6 and leaves restrict3 as it was. Entries past the third
                   // are ignored.
                   String[] restricts = restrict.split(",");
                   if (!TextUtils.isEmpty(restricts[0])) {
                   	restrict1.setVisibility(View.VISIBLE);
                   	restrict1.setText(restricts[0]);
                   } else {
                   	restrict1.setVisibility(View.GONE);
                   }
                   if (restricts.length > 1) {
                   	if (!TextUtils.isEmpty(restricts[1])) {
                       	restrict2.setVisibility(View.VISIBLE);
                       	restrict2.setText(restricts[1]);
                   	} else {
                   		restrict2.setVisibility(View.GONE);
                   	}
                   }
                   if (restricts.length > 2) {
                   	if (!TextUtils.isEmpty(restricts[2])) {
                       	restrict3.setVisibility(View.VISIBLE);
                       	restrict3.setText(restricts[2]);
                   	} else {
                   		restrict3.setVisibility(View.GONE);
                   	}
                   } }
            }
        }
    }

    private void setOilView(View view, String url) {
        // Oil rows are resolved by reflection; if the id class or any row's field cannot be read,
        // the method returns early and later rows keep their layout text.
        ImageView bg = (ImageView) view.findViewById(R.id.oil_banner_bg);
        TextView cityTextView=(TextView)view.findViewById(R.id.city_name);
        cityTextView.setText(mCity);
        mLoader.displayImage(url, bg, R.drawable.oil_banner_default_bg,
                HomeBannerPagerAdapter.this);

        // The oil name/price view ids (oil_o1_name ... oil_o4_price) are looked up by name
        Class<?> clsId = null;
        try {
            // The class name is built from the context's package name plus the nested id class.
            clsId = Class.forName(mContext.getPackageName() + ".R$id");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (clsId == null) {
            return;
        }
        if (mWeatherOil == null || mWeatherOil.getOilDatas() == null) {
            LogUtil.d(TAG, "oil data is null");
            return;
        }
        ArrayList<NewOil> oils = mWeatherOil.getOilDatas();
        // Sorts by NewOil's natural order, in place, so the list held by mWeatherOil is reordered
        // too.
        Collections.sort(oils);
        // Exactly four rows, with ids oil_o1_name/oil_o1_price through oil_o4_name/oil_o4_price.
        for (int i = 0; i < 4; i++) {
            Field fname = null;
            Field fprice = null;
            int iname = 0;
            int iprice = 0;
            try {
                fname = clsId.getField("oil_o" + (i + 1) + "_name");
                fprice = clsId.getField("oil_o" + (i + 1) + "_price");
                iname = fname.getInt(null);
                iprice = fprice.getInt(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (iname == 0 || iprice == 0) {
                LogUtil.d(TAG, "failed to get name or price id");
                return;
            }

            TextView name = (TextView) view.findViewById(iname);
            TextView price = (TextView) view.findViewById(iprice);

            // Row i shows oils[i+1], and the row whose i+1 reaches the end shows oils[0]. With
            // four sorted oils A, B, C, D the rows show B, C, D, A; with two oils rows 1 and 2
            // show B, A and rows 3 and 4 keep their layout text.
            if (i < oils.size()) {
                NewOil oil;
                if (i + 1 < oils.size()) {
                    oil = oils.get(i + 1);
                } else {
                    oil = oils.get(0);
                }
                name.setText(oil.getName());
                price.setText(oil.getPrice());
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
            Object object) {
        // Removes the view that instantiateItem added, which is also the page key.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The notify rebuilds the weather and oil cards so they show the new city.
     */
    public void setCity(String city) {
        mCity = city;
        notifyDataSetChanged();
    }
}

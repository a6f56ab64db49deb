/*
 * Supplies one page per featured job to a ViewPager banner carousel. Each page shows the job's
 * banner image through the shared MyApplication.imageLoader or, when no usable image URL exists, a
 * text card built from the job's fields on one of two alternating backgrounds. Pages are added to
 * and removed from the pager directly, with the page view itself as the key, and no pager state is
 * saved. Tapping a card opens NewDetailActivity with the whole list and the tapped index, but only
 * when Utility.isNetworkAvailable returns true.
 */
package com.ixtebex.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtebex.app.MyApplication;
import com.ixtebex.app.R;
import com.ixtebex.app.activities.NewDetailActivity;
import com.ixtebex.app.global.Utility;
import com.ixtebex.app.model.NewJobModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ViewPagerAdapterHomeScreenBanner extends PagerAdapter {
    Context context;
    /**
     * Read by index in instantiateItem and handleBannerClick and sent whole to the detail screen;
     * a null list yields zero pages.
     */
    ArrayList<NewJobModel> featureJobs;
    private int count = 0;

    public ViewPagerAdapterHomeScreenBanner(Context context, ArrayList<NewJobModel> featureJobs) {
        this.context = context;
        this.featureJobs = featureJobs;
    }

    @Override
    public int getCount() {
        if (featureJobs != null) {
            return featureJobs.size();
        } else {
            return 0;
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page as its key object, so a plain identity check
        // matches a page to its key.
        return view == object;
    }


    @Override
    public Object instantiateItem(final View container, final int position) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View itemView = inflater.inflate(R.layout.home_screen_banner_layout, null);
        LinearLayout background = (LinearLayout) itemView.findViewById(R.id.background);
        TextView title = (TextView) itemView.findViewById(R.id.title);
        TextView qualification = (TextView) itemView.findViewById(R.id.qualification);
        TextView location = (TextView) itemView.findViewById(R.id.location);
        TextView lastDate = (TextView) itemView.findViewById(R.id.last_date);
        TextView vacancy = (TextView) itemView.findViewById(R.id.vacancy);
        TextView positionText = (TextView) itemView.findViewById(R.id.position);
        LinearLayout detailsLayout = (LinearLayout) itemView.findViewById(R.id.l1);
        TextView description = (TextView) itemView.findViewById(R.id.description);
        ImageView bannerImage = (ImageView) itemView.findViewById(R.id.bannerImage);
        CardView cardView = (CardView) itemView.findViewById(R.id.cardView);

        // Position comes from the pager and must stay below featureJobs.size(), since every field
        // is read with get(position).
        String postVacancy = featureJobs.get(position).getPostVacancy();
        String postTitle = featureJobs.get(position).getPostTitle();
        String postCategory = featureJobs.get(position).getPostCategory();
        String postDescription = featureJobs.get(position).getPostDescription();
        String bannerImageUrl = featureJobs.get(position).getBannerImageUrl();
        String postExpireDate = featureJobs.get(position).getPostExpireDate();
        String postPublishDate = featureJobs.get(position).getPostPublishDate();
        String postPosition = featureJobs.get(position).getPostPosition();
        String postQualification = featureJobs.get(position).getPostQualification();
        String postLocation = featureJobs.get(position).getPostLocation();

        // A null URL, the literal text "null" in any case, or an all-blank string counts as no
        // image and switches the page to the text card.
        if (bannerImageUrl == null || bannerImageUrl.equalsIgnoreCase("null") || bannerImageUrl.trim().equals("")) {
            bannerImage.setVisibility(View.GONE);
            background.setVisibility(View.VISIBLE);
            // Here and below, a field that is null or the text "null" leaves the view's layout
            // text untouched.
            if (postTitle != null && !postTitle.equalsIgnoreCase("null"))
                title.setText(postTitle);

            // Results, news updates and Exams posts, matched case-insensitively, show the
            // description and publish date instead of the vacancy and details rows.
            if (postCategory.equalsIgnoreCase("Results") || postCategory.equalsIgnoreCase("news updates") || postCategory.equalsIgnoreCase("Exams")) {
                detailsLayout.setVisibility(View.GONE);
                vacancy.setVisibility(View.GONE);
                title.setTextColor(Color.parseColor("#EDE70E"));
                description.setVisibility(View.VISIBLE);
                description.setText(postDescription);
                // The publish date is shown as received, unlike the expiry date, which is
                // reformatted.
                if (postPublishDate != null && !postPublishDate.equalsIgnoreCase("null"))
                    lastDate.setText(context.getString(R.string.posted_on) + postPublishDate);

            } else {

                detailsLayout.setVisibility(View.VISIBLE);
                vacancy.setVisibility(View.VISIBLE);
                title.setTextColor(Color.parseColor("#EDE70E"));
                description.setVisibility(View.GONE);
                // A vacancy of "0" is treated like a missing value and not shown.
                if (postVacancy != null && !postVacancy.equalsIgnoreCase("null") && !postVacancy.equalsIgnoreCase("0"))
                    vacancy.setText(context.getString(R.string.vacancies_banner) + postVacancy);
                if (postQualification != null && !postQualification.equalsIgnoreCase("null"))
                    qualification.setText(postQualification);
                if (postLocation != null && !postLocation.equalsIgnoreCase("null"))
                    location.setText(postLocation);
                if (postPosition != null && !postPosition.equalsIgnoreCase("null"))
                    positionText.setText(postPosition);
                // Expiry dates are parsed as day-month-year with dashes and shown as day, short
                // month name and year; dateFormatter falls back to the raw text if parsing fails.
                if (postExpireDate != null && !postExpireDate.equalsIgnoreCase("null")) {
                    lastDate.setText(context.getString(R.string.last_date) +
                            dateFormatter(postExpireDate, "dd MMM yyyy", "dd-MM-yyyy"));
                }
            }



            // Even positions (0, 2, 4) get slider_1 and odd ones (1, 3) get slider_2, so
            // neighbouring text cards differ.
            switch (position % 2) {
                case 0:
                    background.setBackgroundResource(R.drawable.slider_1);
                    break;
                case 1:
                    background.setBackgroundResource(R.drawable.slider_2);
                    break;
            }
        } else {
            background.setVisibility(View.GONE);
            bannerImage.setVisibility(View.VISIBLE);
            MyApplication.imageLoader.displayImage(bannerImageUrl, bannerImage, MyApplication.optionsForBanner);
        }

        // The final position parameter is captured, so each card opens the job it was built for.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBannerClick(position);
            }
        });


        ViewPager vp = (ViewPager) container;
        // Added at index 0 of the pager's children; destroyItem removes this same view object.
        vp.addView(itemView, 0);
        return itemView;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ViewPager vp = (ViewPager) container;
        View view = (View) object;
        vp.removeView(view);
    }

    void handleBannerClick(int position) {
        // With no network the detail screen is not opened and a short centred toast is shown
        // instead.
        if (Utility.isNetworkAvailable(context)) {
            Intent intent = new Intent(context, NewDetailActivity.class);
            // The full list, the tapped index and that job's post id are all passed, together with
            // a fixed launcher_activity code.
            intent.putParcelableArrayListExtra("list", featureJobs);
            intent.putExtra("position", position);
            intent.putExtra("postId", featureJobs.get(position).getPostId());
            intent.putExtra("launcher_activity", 103);
            context.startActivity(intent);
        } else {
            Toast toast = Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public Parcelable saveState() {
        // Returning null, with restoreState doing nothing, means no adapter state survives pager
        // recreation.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public void startUpdate(View container) {
    }

    /**
     * Parses inputDate with inputFormat and reformats it with outputFormat; the output pattern
     * comes before the input pattern in the parameters. A new SimpleDateFormat in the default
     * locale is made per call.
     */
    public String dateFormatter(String inputDate, String outputFormat, String inputFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(inputFormat);
        try {
            Date d = sdf.parse(inputDate);
            // The same formatter is reused by switching its pattern after parsing.
            sdf.applyPattern(outputFormat);
            return sdf.format(d);
        } catch (Exception e) {
            // Any parse failure returns the input unchanged, so the caller shows the raw text
            // rather than nothing.
            e.printStackTrace();
            return inputDate;
        }
    }
}

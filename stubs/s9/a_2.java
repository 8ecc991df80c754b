// Stand-in for the banner library's page holder (BannerViewPager is not served here): one page's
// view and a lookup of its child views by id.
package s9;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class a_2<T> extends RecyclerView.ViewHolder {
    public a_2(@NonNull View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V a(int id) {
        return (V) itemView.findViewById(id);
    }
}

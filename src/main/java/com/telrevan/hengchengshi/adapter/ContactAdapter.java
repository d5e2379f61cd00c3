/*
 * Binds a contact list of Person rows in a RecyclerView through BaseRecyclerAdapter. A row shows
 * its header-word label only when that word differs from the previous row's, so rows must already
 * be grouped by header word for each label to appear once. The avatar loads from a URL, a numeric
 * resource id or a file path. Row taps go to the ItemClickListener.
 */
package com.telrevan.hengchengshi.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.adapter.BaseRecyclerAdapter;
import com.telrevan.hengchengshi.base.adapter.RecyclerViewHolder;
import com.telrevan.hengchengshi.bean.Person;
import com.telrevan.hengchengshi.util.RegexpUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class ContactAdapter extends BaseRecyclerAdapter{

    //item点击事件
    private  ItemClickListener itemClickListener;

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ContactAdapter(RecyclerView recyclerView, List list, int itemLayoutId) {
        super(recyclerView, list, itemLayoutId);
    }

    @Override
    public void bindConvert(RecyclerViewHolder holder, final int position, Object item, boolean isScrolling)
    {
        Person person = (Person) item;

        // The first row always shows its label. For later rows, for example "A, A, B", the label
        // shows on rows 0 and 2 and is hidden on row 1.
        if(position == 0) {
            holder.getView(R.id.tv_word).setVisibility(View.VISIBLE);
        } else {
            //上一条数据的首字
            String prevHeaderWord = ((Person) lists.get(position - 1)).getHeaderWord();
            if(person.getHeaderWord().equals(prevHeaderWord)) {
                holder.getView(R.id.tv_word).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.tv_word).setVisibility(View.VISIBLE);
            }
        }

        String image = person.getImageurl();
        if(!TextUtils.isEmpty(image)) {
            if(image.indexOf("http://") != -1 || image.indexOf("https://") != -1) {
                Picasso.with(cxt)
                        .load(image)
                        .placeholder(R.drawable.baby_icon)
                        .centerInside()
                        .resize(200,200)
                        .into((ImageView)holder.getView(R.id.civ_icon));
            } else {
                // A string that RegexpUtils.isNumber accepts is parsed as an int and loaded as a
                // drawable resource id.
                if(RegexpUtils.isNumber(image)) {
                    Picasso.with(cxt)
                            .load(Integer.parseInt(image))
                            .placeholder(R.drawable.baby_icon)
                            .centerInside()
                            .resize(200,200)
                            .into((ImageView)holder.getView(R.id.civ_icon));
                } else {
                    // Any other non-empty string is loaded as a local file path.
                    File file = new File(image);
                    Picasso.with(cxt)
                            .load(file)
                            .placeholder(R.drawable.baby_icon)
                            .centerInside()
                            .resize(200,200)
                            .into((ImageView)holder.getView(R.id.civ_icon));
                }
            }
        } else {
            // An empty image string shows the default icon directly, without Picasso.
            holder.setBitmapImage(R.id.civ_icon, R.drawable.baby_icon);
        }

        holder.setText(R.id.tv_word, person.getHeaderWord());
        holder.setText(R.id.tv_name, person.getNick());

        holder.getCurrentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so setItemClickListener must be
                // called before any row can be tapped. The position is the one captured at bind
                // time.
                itemClickListener.onItemClickListener(position,v);
            }
        });


    }


    /**
     * item 点击接口
     */
    public interface ItemClickListener {
        void onItemClickListener(int position, View view);
    }
}

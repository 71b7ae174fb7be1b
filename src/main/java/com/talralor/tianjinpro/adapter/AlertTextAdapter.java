/*
 * Backs a list of plain strings. Each row renders its string in text_tv of item_alert_text, and
 * row 0 is styled differently from the rest. getItem returns the string and getItemId returns the
 * position.
 */
package com.talralor.tianjinpro.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talralor.tianjinpro.R;

/**
 * 证书选择列表：第一行是标题（加粗、主题色），其后每行一个用户名称。
 */
public class AlertTextAdapter extends BaseAdapter {
    private Context context;
    private String[] texts;

    public AlertTextAdapter(Context context, String[] texts) {
        this.context = context;
        this.texts = texts;
    }

    @Override
    public int getCount() {
        return texts.length;
    }

    @Override
    public Object getItem(int position) {
        return texts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_alert_text, parent, false);
        }
        TextView textTv = convertView.findViewById(R.id.text_tv);
        textTv.setText(texts[position]);
        // Typeface and colour are set on every row because recycled views keep their old styling;
        // without this, a reused header view would stay bold and tinted.
        boolean header = position == 0;
        textTv.setTypeface(null, header ? Typeface.BOLD : Typeface.NORMAL);
        textTv.setTextColor(ContextCompat.getColor(context, header ? R.color.primary : R.color.text));
        return convertView;
    }
}

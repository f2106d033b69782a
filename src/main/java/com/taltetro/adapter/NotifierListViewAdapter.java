/*
 * Binds notices to card views in a RecyclerView and lets the user mark an unread one as read.
 * onBindViewHolder fills the subject, detail, author and date. It checks whether the current
 * branch appears in the notice's read list, then labels the mark view "已阅读" (already read) or "阅读"
 * (read). Its click calls the ReadBock callback only for unread notices. setReadBlock must be
 * called before an unread mark is tapped, because the click handler calls mReadBlock without a
 * null check.
 */
package com.taltetro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltetro.dao.DbDao;
import com.taltetro.data.Notifier;
import com.taltetro.mobilepos.R;

import java.util.ArrayList;

public class NotifierListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<Notifier> mNotifiers;
    /**
     * Receives the notifier whose unread mark was tapped; what marking it read involves is up to
     * the implementer.
     */
    public interface ReadBock {
        void onReadNotifier(Notifier notifier);
    }
    private ReadBock mReadBlock;

    public NotifierListViewAdapter(Context context, ArrayList<Notifier> notifiers) {
        mContext = context;
        mNotifiers = notifiers;
    }

    public void setReadBlock(ReadBock readBlock) {
        mReadBlock = readBlock;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the card layout params from the
        // RecyclerView without adding it yet; the RecyclerView attaches it itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.cardview_notifier, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder)holder;
        final Notifier notifier = mNotifiers.get(position);

        // A null or empty subject or detail clears the view's current text.
        if(!TextUtils.isEmpty(notifier.msg_subject)) {
            viewHolder.theSubjectTextView.setText(notifier.msg_subject);
        } else {
            viewHolder.theSubjectTextView.setText("");
        }

        if(!TextUtils.isEmpty(notifier.msg_detail)) {
            viewHolder.theDetailTextView.setText(notifier.msg_detail);
        } else {
            viewHolder.theDetailTextView.setText("");
        }

        // A notifier counts as read when the comma-separated readflag_branch lists the
        // "PrintBranchNo" system parameter. For example, "001,002" with branch "002" is read.
        boolean alreadyRead = false;
        if(!TextUtils.isEmpty(notifier.readflag_branch)) {
            // The branch number is fetched from the database on every bind of a notifier whose
            // read list is non-empty.
            String currentBranchNo = DbDao.getSysParms("PrintBranchNo");
            for(String branch : notifier.readflag_branch.split(",")) {
                // Each entry is trimmed, so "001, 002" also matches "002". The loop keeps scanning
                // after a match, but the flag only ever goes from false to true.
                if(branch.trim().equals(currentBranchNo)) {
                    alreadyRead = true;
                }
            }
        }

        if(alreadyRead) {
            viewHolder.theMarkTextView.setText("已阅读");
        }else{
            viewHolder.theMarkTextView.setText("阅读");
        }

        // The lambda can only capture effectively final locals, and alreadyRead is reassigned
        // above, so it is copied here.
        final boolean alreadyReadFinal = alreadyRead;
        // Each bind installs a new listener, so a recycled view never keeps the previous notice as
        // its click target; tapping a read notice does nothing.
        viewHolder.theMarkTextView.setOnClickListener((View view) -> {
            if(!alreadyReadFinal) {
                mReadBlock.onReadNotifier(notifier);
            }
        });

        viewHolder.theAuthorTextView.setText(notifier.oper_id);
        viewHolder.theDateTextView.setText(notifier.oper_date);
    }

    @Override
    public int getItemCount() {
        return mNotifiers.size();
    }

    /**
     * Looks up the five text views once per created holder, so each bind only sets text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView theSubjectTextView;
        TextView theDetailTextView;
        TextView theAuthorTextView;
        TextView theDateTextView;
        TextView theMarkTextView;

        public ViewHolder(View itemView) {
            super(itemView);

            theSubjectTextView = (TextView)itemView.findViewById(R.id.theSubjectTextView);
            theDetailTextView = (TextView)itemView.findViewById(R.id.theDetailTextView);
            theAuthorTextView = (TextView)itemView.findViewById(R.id.theAuthorTextView);
            theDateTextView = (TextView)itemView.findViewById(R.id.theDateTextView);
            theMarkTextView = (TextView)itemView.findViewById(R.id.theMarkTextView);
        }
    }
}

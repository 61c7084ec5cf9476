/*
 * Binds User contacts to rows showing an avatar, a name and jobs, with call and chat buttons, and
 * reuses rows through a ViewHolder tag. Tapping a row logs a LOOK event and opens
 * ContactsDetailActivity with the user serialized to JSON. The chat button opens ChatActivity,
 * keyed by username, unless the contact is the signed-in user.
 */
package net.quanotec.app.six.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.utils.UserUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import net.quanotec.app.six.R;
import net.quanotec.app.six.activity.BaseActivity;
import net.quanotec.app.six.activity.ContactsDetailActivity;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.entity.User;
import net.quanotec.app.six.utils.JsonDecoder;
import net.quanotec.app.six.utils.SystemUtils;

/**
 * 联系人适配器
 * 1、点击条目查看联系人详情
 * 2、点击打电话按钮打电话
 * */
public class ListContactsAdapter extends MyBaseAdapter {
/**
 * Kept typed as BaseActivity for the avatar call. mContext from the base class serves the other
 * calls.
 */
private BaseActivity activity;


    public ListContactsAdapter(BaseActivity context, List<User> data) {
        super(context, data);
        activity = context;
    }


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * InflateParams is suppressed because rows are inflated with a null parent.
     */
    @SuppressLint("InflateParams") @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder mHolder = null;
        // New rows cache their child views in a tagged holder. Recycled rows reuse it, so every
        // view is rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_contacts_item, null);
            mHolder = new ViewHolder();
            mHolder.mIvIcon = (ImageView) convertView.findViewById(R.id.iv_people_avatar);
            mHolder.mIvCall = (ImageView) convertView.findViewById(R.id.iv_call);
            mHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
            mHolder.mTvIntro = (TextView) convertView.findViewById(R.id.tv_intro);
            mHolder.mIvChat = (ImageView) convertView.findViewById(R.id.iv_chat);
            convertView.setTag(mHolder);
        }else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        final User user = (User) get(position);

		//头像
		UserUtils.setUserAvatar(activity, user.getUsername(), mHolder.mIvIcon);
        //名字
        mHolder.mTvName.setText(user.getName());
        //介绍
        mHolder.mTvIntro.setText(user.getJobs());

        //打电话
        mHolder.mIvCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A telStatus of 0 dials the user's own tel. Any other value dials a fixed number
                // string instead.
                if(user.getTelStatus() == 0) {
                    SystemUtils.call(mContext, user.getTel());
                }else{
                    SystemUtils.call(mContext, "00000000000");
                }
            }
        });

        //详情
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The event carries the type, the current user id and the contact id, all as
                // strings.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", User.class.getSimpleName());
                map.put("userId", String.valueOf(Constants.CACHES.USER.getId()));
                map.put("contactId", String.valueOf(user.getId()));
                MobclickAgent.onEvent(mContext, "LOOK", map);
                Intent intent = new Intent();
                intent.setClass(mContext, ContactsDetailActivity.class);
                // The User travels as a JSON string under the key "User", not as a Serializable
                // extra.
                intent.putExtra(User.class.getSimpleName(), JsonDecoder.objectToJson(user));
                mContext.startActivity(intent);
            }
        });

        /*开始聊天*/
        mHolder.mIvChat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 进入聊天页面
                if(user.getId() == Constants.CACHES.USER.getId()){
                    ((BaseActivity)mContext).showText(R.string.connt_chat_self);
                }else{
                    // Reached only when the contact's id differs from the signed-in user's id.
                    // ChatActivity receives the username, not the numeric id, under userId.
                    mContext.startActivity(new Intent(mContext, ChatActivity.class).putExtra("userId", user.getUsername()));
                }
            }
        });
        return convertView;
    }


    /**
     * Caches the row's child views so that findViewById runs once per inflated row.
     */
    private class ViewHolder{
        ImageView mIvIcon;
        ImageView mIvCall;
        TextView mTvName;
        TextView mTvIntro;
        ImageView mIvChat;
    }

}

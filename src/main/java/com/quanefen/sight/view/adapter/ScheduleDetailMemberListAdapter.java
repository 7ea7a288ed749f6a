/*
 * Drives a two-level expandable list of schedule members. Each group is one answer state and each
 * child row shows one member's portrait, name, world, job icon, leader badge, block status and
 * join comment. Callers set the schedule, then pass in the grouped members, which replaces the
 * data and redraws the list. Tapping a row opens a character popup, and long-pressing another
 * member's row opens a character menu. Long-pressing a comment opens a copy, mute and other menu
 * whose mute choice updates unmutedCids, a list shared by all rows.
 */
package com.quanefen.sight.view.adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.CharacterMenu;
import com.quanefen.sight.common.ui.app.ScheduleMessageMenu;
import com.quanefen.sight.common.ui.app.SightLinkMovementMethod;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.common.util.ToastUtil;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.LoginCharacterDto;
import com.quanefen.sight.dto.ScheduleDto;
import com.quanefen.sight.dto.game.ClassJob;
import com.quanefen.sight.model.ScheduleMemberListModel;
import com.quanefen.sight.view.adapter.viewholder.ScheduleMemberViewHolder;
import com.quanefen.sight.view.util.CharacterUtil;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

public class ScheduleDetailMemberListAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private CharacterUtil characterUtil;

	/**
	 * Read once in the constructor; the row long-press compares each member's cid against it so
	 * the user's own row gets no menu.
	 */
	private LoginCharacterDto.Character myCharacter;
	/**
	 * Job list loaded once in the constructor; each row finds its job icon by matching a ClassJob
	 * label against the member's role.
	 */
	private List<ClassJob> scheduleJobs;
	/**
	 * Stays null until setSchedule is called, and while null the leader badge is hidden on every
	 * row.
	 */
	private ScheduleDto.Schedule schedule;

	private OnMenuItemClickListener listener;
	private SightLinkMovementMethod.LinkMovementListener linkMovementListener;
	private List<ScheduleMemberListModel.ScheduleMemberGroupItem> scheduleMemberGroups = new ArrayList<>();
	/**
	 * Character ids whose blocked comments the user has chosen to reveal. It lives only in memory
	 * for this adapter and is handed to each ScheduleMessageMenu setup.
	 */
	private List<String> unmutedCids = new ArrayList<>();

	public ScheduleDetailMemberListAdapter(
			final Context context,
			CharacterUtil characterUtil,
			OnMenuItemClickListener listener,
			SightLinkMovementMethod.LinkMovementListener linkMovementListener) {
		this.context = context;
		this.characterUtil = characterUtil;
		this.listener = listener;
		this.linkMovementListener = linkMovementListener;

		this.scheduleJobs = DataStorage.getInstance().getScheduleJobs();
		myCharacter = SightApplication.getInstance().getMyCharacter();
	}

	public void setSchedule(ScheduleDto.Schedule schedule) {
		this.schedule = schedule;
	}

	/**
	 * Keeps the caller's list object itself rather than a copy, so later changes the caller makes
	 * to it are what the next redraw reads.
	 */
	public void setMemberGroupsAndRefresh(List<ScheduleMemberListModel.ScheduleMemberGroupItem> scheduleMemberGroups) {
		this.scheduleMemberGroups = scheduleMemberGroups;

		notifyDataSetChanged();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return scheduleMemberGroups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return scheduleMemberGroups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are only positions, and hasStableIds returns false, so the list does not rely on
		// them across refreshes.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final ScheduleMemberListModel.ScheduleMemberGroupItem group = (ScheduleMemberListModel.ScheduleMemberGroupItem) getGroup(groupPosition);

		if (convertView == null) {
			LayoutInflater inflate = LayoutInflater.from(context);
			convertView = inflate.inflate(R.layout.header_group_section, parent, false);
		}

		RelativeLayout headerView = (RelativeLayout) convertView.findViewById(R.id.view_header);
		// A group with no members keeps its row but hides the header content, so that answer state
		// shows nothing.
		headerView.setVisibility(group.members.isEmpty() ? View.GONE : View.VISIBLE);

		TextView headerText = (TextView) convertView.findViewById(R.id.txt_header);
		// A join value of 0, 1 or 2 selects the waiting, entered or not-entering label. Any other
		// value leaves the text a recycled header already held.
		switch (group.join) {
			case 0:
				headerText.setText(context.getString(R.string.group_wait_answer));
				break;
			case 1:
				headerText.setText(context.getString(R.string.group_entry));
				break;
			case 2:
				headerText.setText(context.getString(R.string.group_no_entry));
				break;
		}

		TextView countText = (TextView) convertView.findViewById(R.id.txt_count);
		// Shows the member count; for example, three entered members display "3" beside the entry
		// label.
		countText.setText(String.valueOf(group.members.size()));

		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		ScheduleMemberListModel.ScheduleMemberGroupItem group = (ScheduleMemberListModel.ScheduleMemberGroupItem) getGroup(groupPosition);
		return group.members.get(childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ScheduleMemberListModel.ScheduleMemberGroupItem group = (ScheduleMemberListModel.ScheduleMemberGroupItem) getGroup(groupPosition);
		return group.members.size();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		ScheduleMemberListModel.ScheduleCharacter member = (ScheduleMemberListModel.ScheduleCharacter) getChild(groupPosition, childPosition);

		final ScheduleMemberViewHolder viewHolder;

		// Only fresh rows are inflated and given a holder in their tag; recycled rows reuse that
		// holder. Every view below is therefore set on each call so nothing from the previous
		// member remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_schedule_member, parent, false);
			viewHolder = new ScheduleMemberViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ScheduleMemberViewHolder) convertView.getTag();
		}

		ImageUtil.loadImage(context,
				viewHolder.memberImageView,
				UrlProvider.getInstance().getCharacterFaceImage(context, member.character.portrait),
				R.drawable.ic_face_none,
				null);

		viewHolder.memberTextView.setText(member.character.name);
		viewHolder.worldTextView.setText(member.character.world);

		setComment(viewHolder, member);

		// Linear search over the job list in which the first label equal to the member's role
		// wins; no match yields null.
		ClassJob job = IterableUtils.find(scheduleJobs, new Predicate<ClassJob>() {
			@Override
			public boolean evaluate(ClassJob classJob) {
				return classJob.label.equals(member.joinInfo.role);
			}
		});

		viewHolder.jobImageView.setVisibility(job != null ? View.VISIBLE : View.GONE);
		// The image comes from a theme attribute named by job.image; 0 clears an icon left over
		// from a recycled row.
		viewHolder.jobImageView.setImageResource(job != null ? ResourceUtil.getAttribute(context, job.image) : 0);

		// The badge shows only when the schedule owner's cid equals this member's cid.
		viewHolder.leaderIcon.setVisibility(schedule != null && schedule.cid.equals(member.character.cid) ? View.VISIBLE : View.GONE);

		setStatusIcon(viewHolder, member.character);

		// Hides the divider under the last member of each group.
		viewHolder.divider.setVisibility(isLastChild ? View.GONE : View.VISIBLE);

		// 選択時のイベントを設定.
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				characterUtil.showCharacterPopup(member.character);
			}
		});

		viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View v) {
				// On the user's own row nothing opens, but the event is still consumed by
				// returning true.
				if (! member.character.cid.equals(myCharacter.cid)) {
					CharacterMenu menu = new CharacterMenu(context, v);
					menu.setup(member.character);
					menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							CharacterMenu.menu(item.getItemId(), member.character, context, characterUtil);
							return true;
						}
					});
					menu.show();
				}
				return true;
			}
		});

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Fills the comment area, or hides it entirely when the comment is empty. For a blocked or
	 * blacklisted commenter the plain comment text is hidden and the block view is shown. Inside
	 * that view the mute icon shows unless the cid is in unmutedCids, in which case the unmute
	 * text with the same comment shows instead.
	 */
	private void setComment(final ScheduleMemberViewHolder viewHolder, final ScheduleMemberListModel.ScheduleCharacter member) {
		if (member.joinInfo.comment.isEmpty()) {
			viewHolder.commentView.setVisibility(View.GONE);
			return;
		}

		viewHolder.commentView.setVisibility(View.VISIBLE);

		viewHolder.commentTextView.setText(member.joinInfo.comment);
		viewHolder.commentTextView.setVisibility(member.character.isBlocked || member.character.isBlackList ? View.GONE : View.VISIBLE);

		// メッセージ内のURIにタップ処理を設定.
		SightLinkMovementMethod movementMethod = new SightLinkMovementMethod(context, viewHolder.commentView, linkMovementListener);
		// One movement method serves both comment text views, so links in either go through
		// linkMovementListener.
		viewHolder.commentTextView.setMovementMethod(movementMethod);

		viewHolder.blockView.setVisibility(member.character.isBlocked || member.character.isBlackList ? View.VISIBLE : View.GONE);

		viewHolder.unmuteTextView.setText(member.joinInfo.comment);
		viewHolder.unmuteTextView.setMovementMethod(movementMethod);

		if (member.character.isBlocked || member.character.isBlackList) {
			viewHolder.muteIcon.setVisibility(! unmutedCids.contains(member.character.cid) ? View.VISIBLE : View.GONE);
			viewHolder.unmuteTextView.setVisibility(unmutedCids.contains(member.character.cid) ? View.VISIBLE : View.GONE);
		}

		// A menu is built on each bind from the current mute list. Its item listener is attached
		// at long-press time and captures this holder and member.
		final ScheduleMessageMenu scheduleMessageMenu = new ScheduleMessageMenu(context, viewHolder.commentView);
		scheduleMessageMenu.setup(member.character, unmutedCids);

		// メッセージを長押しで操作メニューを開く.
		viewHolder.commentView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				scheduleMessageMenu.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						onOptionsMenuItemClick(item, viewHolder, member);
						return true;
					}
				});
				scheduleMessageMenu.show();

				return true;
			}
		});
	}

	/**
	 * Blocked takes precedence over blacklisted when choosing the icon. Either state dims the
	 * member area to half opacity, and the else branch restores full opacity on recycled rows.
	 */
	private void setStatusIcon(ScheduleMemberViewHolder viewHolder, final AddressBookDto.Character character) {
		if (character.isBlocked || character.isBlackList) {
			viewHolder.statusIcon.setText(character.isBlocked ? R.string.ICON_app_block : R.string.ICON_app_black);
			viewHolder.statusIcon.setVisibility(View.VISIBLE);
			viewHolder.memberView.setAlpha(0.5f);
		} else {
			viewHolder.statusIcon.setVisibility(View.GONE);
			viewHolder.memberView.setAlpha(1.0f);
		}
	}

	/**
	 * Handles the comment menu. Copy takes the comment text view's current text, mute and unmute
	 * share one toggle on unmutedCids, and others opens a dialog.
	 */
	private void onOptionsMenuItemClick(MenuItem item, ScheduleMemberViewHolder viewHolder, final ScheduleMemberListModel.ScheduleCharacter member) {
		switch (item.getItemId()) {
			case R.id.copy:
				// 本文をクリップボードにコピー
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the text as shown in the view, not a stored field.
				ClipData clip = ClipData.newPlainText("Copied Text", viewHolder.commentTextView.getText().toString());
				clipboard.setPrimaryClip(clip);

				ToastUtil.defaultToast(context, context.getString(R.string.popup_message_copy_clipboard), Toast.LENGTH_SHORT);
				break;

			case R.id.mute:
			case R.id.unmute:
				// Example: a cid not yet in the list is added, so the mute icon hides and the
				// unmute text appears; choosing the item again removes it and reverses both.
				if (unmutedCids.contains(member.character.cid)) {
					// mute
					unmutedCids.remove(member.character.cid);
				} else {
					// unmute
					unmutedCids.add(member.character.cid);
				}

				// アイコンを更新.
				viewHolder.muteIcon.setVisibility(! unmutedCids.contains(member.character.cid) ? View.VISIBLE : View.GONE);
				viewHolder.unmuteTextView.setVisibility(unmutedCids.contains(member.character.cid) ? View.VISIBLE : View.GONE);
				break;

			case R.id.others:
				// その他
				CharSequence[] items = {
						context.getString(member.character.isBlocked ? R.string.command_unblock : R.string.command_block),
						context.getString(R.string.command_report_message),
						context.getString(R.string.common_button_cancel)};
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 toggles block and index 1 reports the join info. Index 2,
						// cancel, matches no case and only closes the dialog. With a null
						// listener, neither action does anything.
						switch (which) {
							case 0:
								// ブロック/ブロック解除
								if (listener != null) {
									listener.onToggleBlockStatus(member.character);
								}
								break;
							case 1:
								// スケジュールメッセージを通報
								if (listener != null) {
									listener.onReport(member.joinInfo);
								}
								break;
						}
					}
				});
				builder.show();
				break;
		}
	}

	/**
	 * Callbacks to the hosting screen for block toggling and reporting, with member data taken
	 * from the row that opened the dialog.
	 */
	public interface OnMenuItemClickListener {
		void onToggleBlockStatus(AddressBookDto.Character member);
		void onReport(ScheduleDto.ScheduleMember member);
		void onEditScheduleMessage();
	}

}

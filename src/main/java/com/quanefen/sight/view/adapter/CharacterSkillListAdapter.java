/*
 * Lays out a character's class and job levels on a GridView, one cell per (detailX, detailY)
 * position in DataStorage's detail class-job table. setSkillsAndRefresh sizes the grid from the
 * largest coordinates and walks every cell row by row. For each cell it picks the class job to
 * show and the skill whose level to show. Empty cells become placeholders, which getView hides.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.CharacterDto;
import com.quanefen.sight.dto.game.ClassJob;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.builder.CompareToBuilder;

public class CharacterSkillListAdapter extends BaseAdapter {

	private Context context;
	private GridView view;
	private List<UISkill> skills;
	private List<ClassJob> detailClassJobs;

	public CharacterSkillListAdapter(final Context context, GridView view) {
		this.context = context;
		this.view = view;
		this.skills = new ArrayList<>();
		// setSkillsAndRefresh sorts this list in place.
		this.detailClassJobs = DataStorage.getInstance().getDetailClassJobs();
	}

	public void setSkillsAndRefresh(final CharacterDto.Character character) {
		final List<UISkill> uiSkills = new ArrayList<>();

		// Sorted by detailX, then detailY. Cells below are found by explicit coordinates, so this
		// order does not decide where a job is placed.
		Collections.sort(detailClassJobs, new Comparator<ClassJob>() {
			@Override
			public int compare(ClassJob o1, ClassJob o2) {
				return new CompareToBuilder()
						.append(o1.detailX, o2.detailX)
						.append(o1.detailY, o2.detailY)
						.toComparison();
			}
		});

		int column = 0;
		int row = 0;
		for(ClassJob job : detailClassJobs) {
			// Each size is the largest index plus one. Jobs with detailX up to 4 and detailY up to
			// 2 give a 5-column, 3-row grid of 15 cells, gaps included.
			if(job.detailX + 1 > column) {
				column = job.detailX + 1;
			}
			if(job.detailY + 1 > row) {
				row = job.detailY + 1;
			}
		}

		view.setNumColumns(column);

		for(int y = 0; y < row; y++) {
			for(int x = 0; x < column; x++) {
				final int finalX = x;
				final int finalY = y;

				// A cell can hold a main class, whose key equals its own mainClass, and a sub job,
				// whose key differs; find returns the first match or null.
				ClassJob main = IterableUtils.find(detailClassJobs, new Predicate<ClassJob>() {
					@Override
					public boolean evaluate(ClassJob object) {
						return object.detailY.equals(finalY) && object.detailX.equals(finalX) && object.key.equals(object.mainClass);
					}
				});

				final ClassJob sub = IterableUtils.find(detailClassJobs, new Predicate<ClassJob>() {
					@Override
					public boolean evaluate(ClassJob object) {
						return object.detailY.equals(finalY) && object.detailX.equals(finalX) && !object.key.equals(object.mainClass);
					}
				});

				if (main == null && sub == null) {
					uiSkills.add(new UISkill(null, null));
				} else {
					// Only a sub-only cell whose label is in the character's jobStone list
					// switches the level lookup to the sub's main class, found by key. In every
					// other case realSub is main, which is null for a sub-only cell without the
					// stone.
					final ClassJob realSub = sub != null && main == null && character.jobStone != null && character.jobStone.contains(sub.label) ?
							IterableUtils.find(detailClassJobs, new Predicate<ClassJob>() {
								@Override
								public boolean evaluate(ClassJob object) {
									return object.key.equals(sub.mainClass);
								}
							}) : main;

					CharacterDto.Skill skill = IterableUtils.find(character.skills, new Predicate<CharacterDto.Skill>() {
						@Override
						public boolean evaluate(CharacterDto.Skill object) {
							// When realSub is null, the level is looked up under the sub's own
							// label.
							return object.code.equals(realSub == null ? sub.label : realSub.label);
						}
					});

					// The sub is shown when the cell has no main, or when the sub's label is in
					// jobStone; otherwise the main is shown. Because && binds tighter than ||,
					// main == null on its own is enough.
					ClassJob classJob = main == null || sub != null && character.jobStone != null && character.jobStone.contains(sub.label) ? sub : main;

					// A missing skill gives level 0, which getView shows as "-".
					uiSkills.add(new UISkill(classJob, skill != null ? skill.level : 0));
				}
			}
		}

		skills = uiSkills;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return skills.size();
	}

	@Override
	public Object getItem(int position) {
		return skills.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UISkill skill = (UISkill) getItem(position);
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.column_skill, parent, false);
		}

		LinearLayout columnSkill = (LinearLayout) view.findViewById(R.id.column_skill);

		// Placeholder cells hide their content, and the else branch restores visibility for
		// recycled views.
		if (skill.classJob == null) {
			columnSkill.setVisibility(View.GONE);
		} else {
			columnSkill.setVisibility(View.VISIBLE);
			QUANEFENAppIcon icon = (QUANEFENAppIcon) view.findViewById(R.id.icon_skill);
			icon.setText(ResourceUtil.getResource("string", "ICON_" + skill.classJob.icon));
			icon.setTextColor(ResourceUtil.getColor(context, skill.classJob.role.textColor));
			ImageUtil.setBackgroundTint(context, icon, ResourceUtil.getAttribute(context, skill.classJob.role.bgColor));

			TextView textView = (TextView) view.findViewById(R.id.txt_level);
			textView.setText(skill.level != 0 ? String.valueOf(skill.level) : "-");
		}

		return view;
	}

	private static class UISkill {

		private ClassJob classJob;
		private Integer level;

		public UISkill(ClassJob classJob, Integer level) {
			this.classJob = classJob;
			this.level = level;
		}
	}
}

/*
 * Shows one project from the launching intent: its image, name, text and contact. Setting the
 * layout in onCreate runs BaseActivity's hooks, which add the back button and fill the views.
 */
package net.quanotec.app.six.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import net.quanotec.app.six.R;
import net.quanotec.app.six.entity.Project;
import net.quanotec.app.six.utils.Options;

/**
 * 项目详情: the project passed under Project's simple name.
 */
public class ProjectDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_detail);
	}

	@Override
	public void initView() {
		showBack();
	}

	@Override
	public void initDatas() {
		setTitle(R.string.detail);
		// Looked up under Project's simple name; a missing extra gives null, and the views keep
		// their layout content.
		Project project = (Project) getIntent().getSerializableExtra(Project.class.getSimpleName());
		if (project != null) {
			mImageLoader.displayImage(project.getUrl(), (ImageView) findViewById(R.id.iv_image),
					Options.getListOptions());
			((TextView) findViewById(R.id.tv_name)).setText(project.getName());
			((TextView) findViewById(R.id.tv_intro)).setText(project.getText());
			((TextView) findViewById(R.id.tv_contact)).setText(project.getContact());
		}
	}

	@Override
	public void initListener() {
	}
}

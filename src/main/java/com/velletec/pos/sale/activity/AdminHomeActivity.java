/*
 * Hosts the admin home screen, where five bottom TextView tabs swap fragments in the R.id.fragment
 * container. selectOption stores the active tab code in selectedOption, resets every tab's icon
 * and text colour, then loads the chosen fragment and highlights that tab. The back callback and
 * the options menu both read selectedOption to decide what to do. The settings fragment calls
 * OnCompanySearchAction to open CompanyList, and the result launcher reloads that fragment with
 * the chosen company or with none.
 */
package com.velletec.pos.sale.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.velletec.pos.sale.R;
import com.velletec.pos.sale.fragment.AboutusFragment;
import com.velletec.pos.sale.fragment.CommonCompanySettingsFragment;
import com.velletec.pos.sale.fragment.CompanyFragment;
import com.velletec.pos.sale.fragment.OtherMasterFragment;
import com.velletec.pos.sale.fragment.UserFragment;

public class AdminHomeActivity extends BaseActivity implements View.OnClickListener, CommonCompanySettingsFragment.OnSearchCompanySettings {

    /**
     * Tab codes passed to selectOption. The back callback compares against the literal 1, which
     * matches COMPANY.
     */
    private static final int COMPANY=1,COMMSET=4,USERLIST=2,MORE=3,OTHER=5;

    private TextView btnHome,btnSettings,btnCustomerList,btnMore,btnOther;
    /**
     * Last tab code passed to selectOption. It is 0 until onCreate makes its first call.
     */
    private int selectedOption;


    /**
     * On the company tab, back asks whether to log out. On any other tab it returns to the company
     * tab instead of leaving the screen.
     */
    OnBackPressedCallback callback=new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (selectedOption==1){
                showAlertLogoutAdmin("Are you want to logout?");
            } else {
                selectOption(1);
            }
        }
    };
    private void selectOption(int type){
        selectedOption=type;

        // Every tab is reset to its normal icon and colour so that only the case below highlights
        // one. A code with no case clears all highlights and keeps the current fragment. btnMore
        // and btnOther share the same icons.
        btnHome.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.home,0,0);
        btnCustomerList.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.usersnew,0,0);
        btnMore.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.more_option,0,0);
        btnSettings.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.settings,0,0);
        btnOther.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.more_option,0,0);

        btnHome.setTextColor(ContextCompat.getColor(this,R.color.item_normal_text_color));
        btnCustomerList.setTextColor(ContextCompat.getColor(this,R.color.item_normal_text_color));
        btnMore.setTextColor(ContextCompat.getColor(this,R.color.item_normal_text_color));
        btnSettings.setTextColor(ContextCompat.getColor(this,R.color.item_normal_text_color));
        btnOther.setTextColor(ContextCompat.getColor(this,R.color.item_normal_text_color));

        switch (type){
            case COMPANY:
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment,
                        CompanyFragment.newInstance()).commit();
                btnHome.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.home_active,0,0);
                btnHome.setTextColor(ContextCompat.getColor(this,R.color.white));
                break;
            case USERLIST:
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment,
                        UserFragment.newInstance()).commit();
                btnCustomerList.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.usersnew_active,0,0);
                btnCustomerList.setTextColor(ContextCompat.getColor(this,R.color.white));
                break;

            case MORE:
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, AboutusFragment.newInstance()).commit();
                btnMore.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.more_option_active,0,0);
                btnMore.setTextColor(ContextCompat.getColor(this,R.color.white));
                break;

            case COMMSET:
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment,
                        CommonCompanySettingsFragment.newInstance()).commit();
                btnSettings.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.settings_active,0,0);
                btnSettings.setTextColor(ContextCompat.getColor(this,R.color.white));
                break;
            case OTHER:
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, OtherMasterFragment.newInstance()).commit();
                btnOther.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.more_option_active,0,0);
                btnOther.setTextColor(ContextCompat.getColor(this,R.color.white));

                break;



        }
    }

    @Override
    public void OnCompanySearchAction() {
        // Passes LISTFILTER=1 to CompanyList. Its result arrives in activityforResult below.
        Intent intent=new Intent(AdminHomeActivity.this,CompanyList.class);
        intent.putExtra("LISTFILTER",1);
        activityforResult.launch(intent);
    }

    /**
     * This is registered as a field initializer because the Activity Result API requires
     * registration before the activity is started. On RESULT_OK the settings fragment reloads with
     * CompanyID (0 when absent) and NAME. On RESULT_CANCELED it reloads blank, and any other code
     * leaves the fragment as it is. selectedOption is not touched here.
     */
    ActivityResultLauncher<Intent> activityforResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode()== Activity.RESULT_OK){
                Intent intent = result.getData();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment,
                        CommonCompanySettingsFragment.newInstance(intent.getIntExtra("CompanyID", 0),
                                intent.getStringExtra("NAME"))).commit();
            } else if (result.getResultCode()==Activity.RESULT_CANCELED){
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment,
                        CommonCompanySettingsFragment.newInstance()).commit();
            }
        }
    });

    @Override
    public void onClick(View v) {
        // Matches the clicked view by identity against the five bound tabs.
        if (btnHome==v)
            selectOption(COMPANY);
        else if (btnCustomerList==v)
            selectOption(USERLIST);
        else if (btnMore==v)
            selectOption(MORE);
        else if (btnSettings==v)
            selectOption(COMMSET);
        else if (btnOther==v) {
            selectOption(OTHER);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_home_activity);

        // The tab views must be bound before selectOption, which dereferences all five.
        btnHome =(TextView)findViewById(R.id.btnHome);
        btnCustomerList =(TextView)findViewById(R.id.btnCustomerList);
        btnMore =(TextView)findViewById(R.id.btnMore);
        btnSettings =(TextView)findViewById(R.id.btnSettings);
        btnOther =(TextView)findViewById(R.id.btnOther);

        // Opens on the company tab, and does so again whenever the activity is recreated.
        selectOption(COMPANY);

        btnMore.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnSettings.setOnClickListener(this);
        btnCustomerList.setOnClickListener(this);
        btnOther.setOnClickListener(this);
        // Registered with this activity as lifecycle owner, so the callback is active only while
        // the activity is started.
        getOnBackPressedDispatcher().addCallback(AdminHomeActivity.this,callback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_dashboard,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // add_new_ opens a creation screen only on the company or user tab. Other tabs ignore it,
        // yet the item is still reported as handled.
        if (item.getItemId()==R.id.add_new_){
            if (selectedOption==COMPANY){
                startActivity(new Intent(AdminHomeActivity.this,CompanyCreation.class));
            } else if (selectedOption==USERLIST){
                startActivity(new Intent(AdminHomeActivity.this,AddNewUser.class));
            }

        }
        return true;
    }
}

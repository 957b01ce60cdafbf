/*
 * Builds the screen shown after login. The toolbar is tied to the drawer by a toggle, and the
 * drawer header shows the name of the user passed as JSON in the launching intent. Each drawer
 * entry swaps a new fragment into the single content container, with the dashboard shown first.
 * Other screens can push a new profile photo into the header through MainListener.
 */
package valvotec.b2d;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import app.callclose.AuxiliaryAppsFragment;
import app.callclose.CallListFragment;
import app.callclose.CatalogListFragment;
import app.callclose.DashboardFragment;
import app.callclose.DocumentListFragment;
import app.callclose.NotificationListFragment;
import app.callclose.PaymentFragment;
import app.callclose.ProfileFragment2;
import app.callclose.VehicleTrackFragment;
import app.callclose.WarrantyFragment;
import app.listeners.MainListener;
import valvotec.model.User;

/**
 * The app's start after login: a toolbar, and a navigation drawer whose entries show the
 * top-level screens in R.id.frame_container.
 */
public class MainActivity extends AppCompatActivity implements MainListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Kept so that a drawer selection can close the drawer after the screen is swapped.
     */
    private DrawerLayout drawer;
    /**
     * The header's photo view, held for updateProfileImage, which may be called any time after
     * onCreate.
     */
    private ImageView profileImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState sets the toolbar's drawer icon to match the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View header = navigationView.getHeaderView(0);
        profileImage = header.findViewById(R.id.nav_profile_image);
        // The launching intent must carry the logged-in user as JSON under the extra "user"; the
        // name is read from it right away.
        User user = new Gson().fromJson(getIntent().getStringExtra("user"), User.class);
        ((TextView) header.findViewById(R.id.nav_user_name)).setText(user.getPersonName());
        // Only on a fresh start. After recreation the fragment manager restores the shown fragment
        // itself, and showing the dashboard here would replace it.
        if (savedInstanceState == null) showFragment(new DashboardFragment());
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The ids are tested in turn. An item that matches none leaves fragment null, so the
        // screen and title stay as they are, while the drawer still closes.
        Fragment fragment = null;
        if (item.getItemId() == R.id.nav_home) fragment = new DashboardFragment();
        if (item.getItemId() == R.id.nav_calls) fragment = new CallListFragment();
        if (item.getItemId() == R.id.nav_vehicle_track) fragment = new VehicleTrackFragment();
        if (item.getItemId() == R.id.nav_notifications) fragment = new NotificationListFragment();
        if (item.getItemId() == R.id.nav_payment) fragment = new PaymentFragment();
        if (item.getItemId() == R.id.nav_warranty) fragment = new WarrantyFragment();
        if (item.getItemId() == R.id.nav_documents) fragment = new DocumentListFragment();
        if (item.getItemId() == R.id.nav_catalog) fragment = new CatalogListFragment();
        if (item.getItemId() == R.id.nav_profile) fragment = new ProfileFragment2();
        if (item.getItemId() == R.id.nav_auxiliary_apps) fragment = new AuxiliaryAppsFragment();
        if (fragment != null) {
            // The toolbar title takes the label of the chosen drawer entry.
            setTitle(item.getTitle());
            showFragment(fragment);
        }
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the item as the selected one in the drawer.
        return true;
    }

    private void showFragment(Fragment fragment) {
        // replace removes whatever fragment the container holds, so one top-level screen lives
        // there at a time. The transaction is not added to the back stack, so Back leaves the
        // activity rather than returning to the previous screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
    }

    @Override
    public void updateProfileImage(byte[] image) {
        // The bytes must be an encoded image such as JPEG or PNG. If decoding fails,
        // decodeByteArray returns null and the photo is cleared.
        profileImage.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
    }
}

/*
 * Shows photos from the file list given by Utils in a two-column grid, shows an image when the
 * grid is empty, and opens ActivityTransitionToActivity with a shared-element animation when a
 * photo is tapped. onCreateView stores the fragment in the static instance and copies the URL,
 * cookies, index, name and device id from GlobalClass into it. ImageAdapter.updateData reads
 * imagePaths and those fields through that static instance, so they must be set before any
 * refresh. A swipe reads the file list again and has the adapter rebuild, and a data observer
 * keeps the empty image in step with the item count.
 */
package com.example.ops.indeks;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.ops.GlobalClass;
import com.example.ops.R;
import com.example.ops.Utils;
import com.example.ops.ui.main.SpacePhoto;

import java.util.ArrayList;

public class Fragment4 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView list;

    SwipeRefreshLayout mySwipeRefreshLayout;
    ImageView imageView_no_pictures;
    public static Fragment4 instance;
    String coockies,indeks, ops_url,device_id,indeks_nazwa;
    private ImageAdapter imageAdapter;
    private Utils utils;
    public ArrayList<String> imagePaths = new ArrayList<>();
    SpacePhoto[] sp =new SpacePhoto[0];
    RecyclerView.AdapterDataObserver pusta_lista;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set first, because ImageAdapter.updateData reaches this fragment only through
        // Fragment4.instance. Each new view replaces the stored fragment.
        instance = this;

        View rootView = inflater.inflate(R.layout.fragment4_layout, container, false);
        final GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();

        imageView_no_pictures = rootView.findViewById(R.id.imageView_no_pictures);

        instance.list = rootView.findViewById(R.id.list);
        instance.list.setLayoutManager(new GridLayoutManager(getContext(), 2));

        instance.ops_url = globalVariable.getops_URL();
        instance.coockies = globalVariable.getCOOCKIES();
        instance.indeks = globalVariable.getINDEKS();
        instance.indeks_nazwa = globalVariable.getINDEKS_NAZWA();
        instance.device_id = globalVariable.getDEVICE_ID();

        // The initial photos are built from the photo folder's files and the index data read above.
        instance.utils = new Utils(getContext());
        instance.imagePaths = instance.utils.getFilePaths();
        instance.sp = SpacePhoto.getSpacePhotos(getContext(),instance.imagePaths,instance.indeks,instance.indeks_nazwa,instance.device_id);
        // The plain sp here is the same field as instance.sp, because instance is this.
        instance.imageAdapter = new ImageAdapter(new ImageAdapter.Listener() {
            @Override
            public void onImageClicked(View view, int position, SpacePhoto spacePhoto) {
                transition(view, position, spacePhoto);
            }
        },getContext(),sp);
// diy EmptyView
        if(instance.imageAdapter.getItemCount()==0) {
            imageView_no_pictures.setVisibility(View.VISIBLE);
        }else {
            imageView_no_pictures.setVisibility(View.INVISIBLE);
        }// diy EmptyView

        // Kept in pusta_lista so that MysetAdapter can register the same observer on a replacement
        // adapter. onChanged fires on every notifyDataSetChanged, which is what updateData calls.
        instance.imageAdapter.registerAdapterDataObserver(pusta_lista = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                System.out.println("Zmieniono list\u0119:"+instance.imageAdapter.getItemCount());
                if(instance.imageAdapter.getItemCount()==0) {
                    imageView_no_pictures.setVisibility(View.VISIBLE);

                }else {
                    imageView_no_pictures.setVisibility(View.INVISIBLE);
                }
            }
        });

        instance.list.setAdapter(instance.imageAdapter);

        mySwipeRefreshLayout = rootView.findViewById(R.id.swiperefresh2);
        mySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reads the photo folder again and rebuilds the photo list through the adapter.
                instance.imagePaths = instance.utils.getFilePaths();
                setFilesPath();
                mySwipeRefreshLayout.setRefreshing(false);
            }
        });
        return rootView;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads no files itself. It rebuilds from instance.imagePaths as they stand, so a caller that
     * needs new files must reload imagePaths first, as the swipe handler does.
     */
    public void setFilesPath() {
        instance.imageAdapter.updateData();
        System.out.println("Wykonanie setFilesPath w Frame3 -> Image Adapter Count: "+instance.imageAdapter.getItemCount() );
    }

    /**
     * Inserts three fixed names at the front of the caller's list, which changes that list in
     * place. It then builds photos from it and replaces both imageAdapter and the grid's adapter.
     */
    public void MysetAdapter(ArrayList fp) {
        fp.add(0,"00070900005265b9_353_1611921524.jpg");
        fp.add(1,"00070900005265b9_353_1611921524.jpg");
        fp.add(2,"00070900005265b9_353_1611921524.jpg");
        sp = SpacePhoto.getSpacePhotos(getContext(),fp,instance.indeks,instance.indeks_nazwa,instance.device_id);

        ImageAdapter adapter = imageAdapter = new ImageAdapter(new ImageAdapter.Listener() {
            @Override

            public void onImageClicked(View view, int position, SpacePhoto spacePhoto) {

                transition(view, position, spacePhoto);
            }
        },getContext(),sp);
        // the new adapter keeps the no-pictures image up to date too
        adapter.registerAdapterDataObserver(pusta_lista);
        instance.list.setAdapter(adapter);
    }

    private void transition(View view, Integer position, SpacePhoto spacePhoto){
        setFilesPath(); // nazwa metody setFilesPath, ale wykonuje updateData imageadapter
        Intent intent = new Intent(getContext(), ActivityTransitionToActivity.class);
        intent.putExtra(ActivityTransitionToActivity.EXTRA_SPACE_PHOTO, spacePhoto);

        // "test" is the shared-element name. The animation pairs this view with the view in the
        // started activity that has the same transition name.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                getActivity(), view, "test");


        startActivity(intent,options.toBundle());

    }
}

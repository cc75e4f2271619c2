/*
 * Lets the user attach up to a limited number of local photos to images already held remotely,
 * uploads the photos one at a time, and returns every image reference to the caller. grid_upload
 * shows the remote references passed in "imgs" (pic_net), and grid_notupload shows the local picks
 * (mSelectPath) plus a trailing add tile. The right-side "上传" action drives the flow: handlerPic
 * writes a shrunken copy of each pick, then uploadPhoto sends entry uploadindex on an io thread,
 * stores the returned reference in uploads and calls itself with the next index. When the index
 * passes the end, doCommit joins pic_net and uploads into the "imgs_" result. The hidden
 * btn_post's text serves only as state, and uploadflag blocks deletions once uploading starts.
 */
package com.melnotix.mainmodule.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.utils.FileUtils;
import com.melnotix.mainmodule.utils.NetUtil;
import com.melnotix.mainmodule.utils.PictureUtil;
import com.melnotix.mainmodule.utils.Utility;
import com.melnotix.mainmodule.wigdet.UnScrollGridView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class ExtraChargeImageActivity extends BaseActivity
{
    private Button btn_post;
    /**
     * Index of the next local picture to upload, which also equals the count already uploaded;
     * while it is non-zero the add tile and previews are blocked.
     */
    private int uploadindex = 0;
    /**
     * References returned by the server for each uploaded local picture, in upload order.
     */
    private List<String> uploads = new ArrayList<String>();
    /**
     * Remote image references taken from the "imgs" extra; grids and previews convert them with
     * getNetPicPath.
     */
    private List<String> pic_net = new ArrayList<String>();
    /**
     * Set true when the first upload begins and never reset here; while true, both grids ignore
     * delete taps.
     */
    private boolean uploadflag = false;
    private UnScrollGridView grid_upload, grid_notupload;
    MyAdapter myAdapter = new MyAdapter();
    MyUploadAdapter myUploadAdapter = new MyUploadAdapter();
    /**
     * Local paths from the picker; after handlerPic each entry points to its compressed copy.
     */
    private ArrayList<String> mSelectPath;
    
    @Override
    public int viewById()
    {
        return R.layout.activity_extra_charge_image;
    }
    
    @Override
    protected void initView()
    {
        btn_post = (Button) $(R.id.btn_post);
        btn_post.setVisibility(View.GONE);
    }
    
    @Override
    protected void initData()
    {
        setTitle("选择图片");
        Init();
        showBackBtn();
        // "imgs" is comma-separated, so "a,b" gives pic_net [a, b].
        String imgs = getIntent().getStringExtra("imgs");
        if (Utility.isNotNull(imgs))
        {
            String[] split = imgs.split(",");
            pic_net.clear();
            for (int i = 0; i < split.length; i++)
            {
                pic_net.add(split[i]);
            }
            myUploadAdapter.notifyDataSetChanged();
        }
        
        
        // The branch is chosen by btn_post's text: during an upload it only toasts; after a
        // failure it resumes at uploadindex, or commits when there are no local picks; otherwise
        // it compresses and uploads if pictures remain, else commits.
        showRightTv("上传", new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                if ("上传图片中...".equals(btn_post.getText())) {
                    toast("上传图片中...");
                } else if("重新上传".equals(btn_post.getText())){
                    if(mSelectPath == null || mSelectPath.size() == 0){
                        doCommit();
                    }else{
                        // Resuming at the failed index means pictures already uploaded are not
                        // sent again and compression is not repeated.
                        uploadPhoto(uploadindex);
                    }
                } else {
                    // With no local picks, 0 < 0 is false, so doCommit returns just the remote
                    // list.
                    if (uploadindex < mSelectPath.size()) {
                        handlerPic();
                    } else {
                        doCommit();
                    }
                }
            }
        });
    }
    

    
public void Init()
{
        
        // Init runs before the adapters are set because MyAdapter.getCount reads mSelectPath.
        mSelectPath = new ArrayList<String>();
        
        grid_upload = (UnScrollGridView)findViewById(R.id.gridview_upload);
        grid_upload.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                toPicViewNetAll(position);
            }
        });
        grid_upload.setSelector(new ColorDrawable(Color.TRANSPARENT));
        grid_notupload = (UnScrollGridView)findViewById(R.id.gridview_notupload);
        grid_notupload.setSelector(new ColorDrawable(Color.TRANSPARENT));
        grid_upload.setAdapter(myUploadAdapter);

        grid_notupload.setAdapter(myAdapter);
        grid_notupload.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // Picking or previewing works only before any picture has been uploaded.
                if(uploadindex==0){
                    // The cell at position size is the add tile: with 2 picks, positions 0 and 1
                    // are photos and 2 opens the picker.
                    if(position==mSelectPath.size()){

                        Intent intent = new Intent(ExtraChargeImageActivity.this, MultiImageSelectorActivity.class);
                        // 是否显示调用相机拍照
                        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
                        // 最大图片选择数量
                        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, getLocalNum());
                        // 设置模式 (支持 单选/MultiImageSelectorActivity.MODE_SINGLE 或者 多选/MultiImageSelectorActivity.MODE_MULTI)
                        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
                        // 默认选择图片,回填选项(支持String ArrayList)
                        if (mSelectPath != null && mSelectPath.size() > 0) {
                            intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mSelectPath);
                        }
                        // The picker's answer arrives in onActivityResult under request code 1001.
                        startActivityForResult(intent, 1001);
                    }else {
                        toPicViewAll(position);
                    }
                }else {
                      toast("囧事正在提交中...");
                }
            }
        });
    



}

        private void doCommit(){

            // Remote references come first, then new uploads, each followed by a comma that is
            // trimmed at the end: pic_net [a] and uploads [b] give "a,b," and then "a,b"; with
            // both lists empty the result is "".
            StringBuffer s = new StringBuffer();
            for (int i = 0; i < pic_net.size(); i++) {
                s.append(pic_net.get(i));
                s.append(",");
            }
            for (int i = 0; i < uploads.size(); i++) {
                s.append(uploads.get(i));
                s.append(",");
            }
            if (s.length() > 0) {
                s.deleteCharAt(s.lastIndexOf(","));
            }

            Intent i = new Intent();
            i.putExtra("imgs_", s.toString());
            setResult(RESULT_OK,i);
            ExtraChargeImageActivity.this.finish();
        }

    /**
     * 处理照片上传
     */
    public void handlerPic() {

        try {
            for (int i = 0; i < mSelectPath.size(); i++) {
                File file = new File(mSelectPath.get(i));
                // The index prefix keeps two picks with the same file name from overwriting each
                // other, giving for example "0photo.jpg" and "1photo.jpg".
                String s = FileUtils.creatSDDir("/WuliubaoDriver/upload/").getPath() + "/" + i + file.getName();
                File file2 = new File(s);
                FileUtils.writeToSDFromBitmap(PictureUtil.getSmallBitmap(file.getPath()), file2);
                // Swapping in the compressed path makes uploadPhoto send the smaller file; if
                // compression throws partway, later entries keep their original paths and the
                // upload still starts.
                mSelectPath.set(i, s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        uploadPhoto(uploadindex);
    }
    
    
    private void uploadPhoto(final int index){
        btn_post.setText("上传图片中...");
        // index + 1 gives a one-based count in the progress message.
        showProgressDialog("正在上传第" + (index + 1) + "张图片");

        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                // Once the index has passed the last picture, "true" is emitted as the
                // end-of-chain marker that onSuccess looks for.
                if (uploadindex < mSelectPath.size()) {
                    uploadflag = true;
                    try {
                        // subscribeOn(io) keeps this network call off the main thread; the
                        // returned string is the reference kept in uploads.
                        e.onSuccess(NetUtil.getFromCipherConnection(ExtraChargeImageActivity.this, mSelectPath.get(index)));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        // Any exception becomes an error with a fixed message, which onError shows
                        // as a toast.
                        e.onError(new Throwable("图片上传失败"));
                    }
                } else {
                    e.onSuccess("true");
                }

            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String result) {
                        dismissProgressDialog();
                        // "true" means every picture is done, so the combined list is returned to
                        // the caller.
                        if (result.equals("true")) {
                            toast("上传成功！");
                            doCommit();
                        } else {
                            // Only i == index acts: a non-empty reference is stored and the next
                            // index is uploaded recursively, while an empty one stops the chain
                            // and leaves uploadindex on the failed picture for a retry.
                            for (int i = 0; i < mSelectPath.size(); i++) {
                                if (index == i) {
                                    if (Utility.isNotNull(result)) {
                                        uploads.add(result);
                                        uploadindex = i + 1;
                                        uploadPhoto(uploadindex);
                                    } else {
                                        toast("上传失败，请稍后重试");
                                        btn_post.setText("重新上传");
                                    }
                                }

                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        toast(e.getMessage());
                        // The "重新上传" text routes the next tap to the resume branch.
                        btn_post.setText("重新上传");
                    }
                });
    }


        /**
         * Shows the remote images, each with a delete button that removes its reference until
         * uploading starts.
         */
        class MyUploadAdapter extends BaseAdapter {
            @Override
            public int getCount() {
                return pic_net.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            public class ViewHolder
            {
                public ImageView image;
                public ImageView item_delete;

            }

            @Override
            public View getView(int position, View view, ViewGroup viewGroup)
            {
                ViewHolder viewHolder = null;
                if (view == null) {
                    view = LayoutInflater.from(ExtraChargeImageActivity.this).inflate(
                            R.layout.item_extracharge_image, viewGroup, false);
                    viewHolder = new ViewHolder();
                    viewHolder.image = (ImageView) view
                            .findViewById(R.id.item_grida_image);
                    viewHolder.item_delete = (ImageView) view.findViewById(R.id.item_delete);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                viewHolder.item_delete.setVisibility(View.VISIBLE);
                // The position is stored in the tag and the listener is rebound on every call
                // because recycled views move between positions.
                viewHolder.item_delete.setTag(position);
                viewHolder.item_delete.setOnClickListener(click);

                finalBitmap.display(viewHolder.image, Utility.getNetPicPath(pic_net.get(position)));
                return view;
            }

            View.OnClickListener click = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The tag holds the boxed position, read back through its string form.
                    int tag = Integer.parseInt(v.getTag() + "");
                    if (!uploadflag) {
                        pic_net.remove(tag);
                        myUploadAdapter.notifyDataSetChanged();
                    }
                }
            };
        }


    class MyAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // One extra cell is reserved for the add tile.
            return mSelectPath.size()+1;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int i)
        {
            return 0;
        }

        public class ViewHolder
        {
            public ImageView image;
            public ImageView item_delete;

        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup)
        {
            ViewHolder viewHolder = null;
            if (view == null) {
                view = LayoutInflater.from(ExtraChargeImageActivity.this).inflate(
                        R.layout.item_extracharge_image, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.image = (ImageView) view
                        .findViewById(R.id.item_grida_image);
                viewHolder.item_delete = (ImageView) view.findViewById(R.id.item_delete);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.item_delete.setVisibility(View.VISIBLE);
            viewHolder.item_delete.setTag(position);
            viewHolder.item_delete.setOnClickListener(click);

            // The last cell shows the add icon and hides the delete button.
            if(position==mSelectPath.size()){
                viewHolder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.mipmap.icon_addpic_unfocused));
                viewHolder.item_delete.setVisibility(View.GONE);
            }else {
                finalBitmap.display(viewHolder.image, mSelectPath.get(position));
            }
            return view;
        }

        View.OnClickListener click = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int tag = Integer.parseInt(v.getTag() + "");
                if (!uploadflag) {
                    mSelectPath.remove(tag);
                    myAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Opens the full-screen preview of the local picks, starting at the tapped one.
     */
    public void toPicViewAll(int position) {
        Intent intent = new Intent(ExtraChargeImageActivity.this, PhotoViewReadActivity.class);
        intent.putExtra("pathList", mSelectPath);
        intent.putExtra("id", position);
        startActivity(intent);
    }

    public void toPicViewNetAll(int position) {
        ArrayList<String> pathlist=new ArrayList<>();
        for (int i = 0; i < pic_net.size(); i++) {

            // Remote references are converted the same way the grid displays them.
            pathlist.add(Utility.getNetPicPath(pic_net.get(i)));
        }
        Intent intent = new Intent(ExtraChargeImageActivity.this, PhotoViewReadActivity.class);
        intent.putExtra("pathList", pathlist);
        intent.putExtra("id", position);
        startActivity(intent);
    }


    /**
     * 判断相册图片是否可以继续选(网上图片)
     */
    public int getLocalNum() {

        // Flags 1007 and 1012 allow 6 images in total and any other value allows 3, minus the
        // remote images already held: flag 1007 with 2 remote gives 4, and the default with 5
        // remote gives -2, which is clamped to 0.
        int flag = getIntent().getIntExtra("flag", -1);
        int count = 3;
        switch (flag) {
            case 1007:
                count = 6 - pic_net.size();
                break;
            case 1012:
                count = 6 - pic_net.size();
                break;
            default:
                count = 3 - pic_net.size();
                break;
        }
        if (count < 0) {
            count = 0;
        }

        return count;
    }

    @Override
    protected void onRestart() {
        // On return from another screen, the state is reset to "提  交" only when nothing has been
        // uploaded and no upload is running, which re-enables the add tile.
        if (uploads.isEmpty() && !"上传图片中...".equals(btn_post.getText())) {
            uploadindex = 0;
            btn_post.setText("提  交");
        }
        super.onRestart();
    }

    @Override
    protected void onDestroy()
    {
        try {
            // The compressed copies written by handlerPic are deleted when the screen is
            // destroyed.
            Utility.deleteFile(FileUtils.creatSDDir("/WuliubaoDriver/upload/"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {

                if (data != null) {
                    // The current selection was passed to the picker as its default, so its result
                    // replaces the list rather than being added to it.
                    mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                }
                if (mSelectPath != null && mSelectPath.size() > 0) {

                    myAdapter.notifyDataSetChanged();



                }

            }
        }

    }



}

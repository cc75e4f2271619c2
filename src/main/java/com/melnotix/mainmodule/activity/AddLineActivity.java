/*
 * Lets the user pick a departure and a destination region from cascading popup menus, rejects a
 * route that already exists in either direction, posts the new route to the "route" endpoint and
 * then reloads the route list. Both pickers read the province and city tree cached on
 * BaseApplication. They store the chosen region code in areaCodeStart or areaCodeEnd, and the add
 * button only submits once both codes are non-empty. After a successful add, getAddress replaces
 * addressList with the server's list, so later duplicate checks see the route just added. Leaving
 * the screen always reports RESULT_OK.
 */
package com.melnotix.mainmodule.activity;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melnotix.mainmodule.BaseApplication;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.adapter.MenuItemAdapter;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.response.AreaCodeParserBean;
import com.melnotix.mainmodule.response.BaseParserBean;
import com.melnotix.mainmodule.response.LineParserBean;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 添加路线
 * 
 */
public class AddLineActivity extends BaseActivity implements
		View.OnClickListener {
	
	private LinearLayout add_start_lay;
	private LinearLayout add_end_lay;
	private TextView add_start_tv;
	private TextView add_end_tv;
	private Button add_btn;
	//选中的地区
    private String areaCodeStart;
    private String areaCodeEnd;
    /**
     * Routes already saved, first taken from the launching intent and later replaced by
     * getAddress; it is null when the intent carries none, and then addAddress skips the duplicate
     * check.
     */
    public List<LineParserBean> addressList;
    /**
     * Province and city tree shared through BaseApplication; while it is null, tapping either
     * picker does nothing.
     */
    private AreaCodeParserBean areaCodeBean;
    /**
     * Index of the last province picked by either picker; the nested city listener reads this
     * field at click time to look up the city code.
     */
    private int provinceIndex = -1;

	@Override
	public int viewById() {
		return R.layout.activity_add_line;
	}

	@Override
	protected void initView() {
		add_start_lay = (LinearLayout) $(R.id.add_city_start_lay);
		add_end_lay = (LinearLayout) $(R.id.add_city_end_lay);
		add_start_tv = (TextView) $(R.id.add_city_start_tv);
		add_end_tv = (TextView) $(R.id.add_city_end_tv);
		add_btn = (Button) $(R.id.add_city);

		add_start_lay.setOnClickListener(this);
		add_end_lay.setOnClickListener(this);
		add_btn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		showBackBtn();
		setTitle("添加路线");
		addressList = (List<LineParserBean>) getIntent().getSerializableExtra("LineParserBean");
		areaCodeBean=BaseApplication.getInstance().areaCodeBean;
	}
	
	/**
	 * Names are filled in the same order as getProvinces(), so a popup position indexes straight
	 * back into that list.
	 */
	private String[] getProvinceArray(){
        String provinceName[] = new String[areaCodeBean.getProvinces().size()];
        for (int i = 0; i < areaCodeBean.getProvinces().size(); i++) {
        	provinceName[i]=areaCodeBean.getProvinces().get(i).getName();
        }
        return provinceName;
    }
	
	/**
	 * Returns null instead of an empty array when the province has no cities, which the pickers
	 * treat as using the province itself.
	 */
	private String[] getCityArray(int index){
        List<AreaCodeParserBean.ProvinceParserBean.CityParserBean> cities=areaCodeBean.getProvinces().get(index).getCities();
        if(cities!=null&&cities.size()>0){
        	 String cityName[] = new String[cities.size()];
             for (int i = 0; i < cities.size(); i++) {
             	cityName[i]=cities.get(i).getName();
             }
             return cityName;
        }else{
        	return null;
        }
    }

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.add_city_start_lay) {
			if(areaCodeBean!=null){
	            popupWindow = Utility.showMenuAuto(AddLineActivity.this, add_start_lay, 0, 0,
		                Utility.dip2px(this, 57f), new MenuItemAdapter(
		                        this, getProvinceArray()), new AdapterView.OnItemClickListener() {
		                    @Override
		                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		                    	popupWindow.dismiss();
		                    	provinceIndex = position;
		                    	// The province code stays the selection unless a city step follows
		                    	// below.
		                    	areaCodeStart = areaCodeBean.getProvinces().get(position).getCode();
		                    	String cityName=areaCodeBean.getProvinces().get(position).getName();
		                    	String cityArray[]=getCityArray(provinceIndex);
		                    	// flag ends true only when the province has cities and none of
		                    	// them is named "市辖区" or "县". A city list containing "市辖区" keeps
		                    	// the province code and shows the province name, while a list of
		                    	// only named cities opens a second menu.
		                    	boolean flag=false;
		                    	if(cityArray!=null&&cityArray.length>0){
		                    		flag=true;
		                    		for(int i=0;i<cityArray.length;i++){
		                        		if(cityArray[i].equals("市辖区")||cityArray[i].equals("县")){
		                        			flag=false;
		                        			break;
		                        		}
		                        	}
		                    	}
		                    	if(flag){
		                    		// Cleared so the add button refuses to submit until a city is
		                    		// picked from the second menu; dismissing that menu without a
		                    		// choice leaves the start unset.
		                    		areaCodeStart = "";
		                    		popupWindow = Utility.showMenuAuto(AddLineActivity.this, add_start_lay, 0, 0,
		            		                Utility.dip2px(AddLineActivity.this, 57f), new MenuItemAdapter(AddLineActivity.this,getCityArray(provinceIndex)), new AdapterView.OnItemClickListener() {
		            		                    @Override
		            		                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		            		                    	popupWindow.dismiss();
		            		                    	// provinceIndex is read when the city is tapped, not
		            		                    	// when this menu was built.
		            		                    	areaCodeStart = areaCodeBean.getProvinces().get(provinceIndex).getCities().get(position).getCode();
		            		                    	String cityName=areaCodeBean.getProvinces().get(provinceIndex).getCities().get(position).getName();
		            		                    	add_start_tv.setText(cityName);
		            		                    }
		            		                });
		                    	}else{
		                    		add_start_tv.setText(cityName);
		                    	}
		                    }
		                }); 
			}
		} else if (vid == R.id.add_city_end_lay) {
			if(areaCodeBean!=null){
	            // Same two-step province-then-city flow as the start picker, writing to
	            // areaCodeEnd and add_end_tv instead.
	            popupWindow = Utility.showMenuAuto(AddLineActivity.this, add_end_lay, 0, 0,
		                Utility.dip2px(this, 57f), new MenuItemAdapter(
		                        this, getProvinceArray()), new AdapterView.OnItemClickListener() {
		                    @Override
		                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		                    	popupWindow.dismiss();
		                    	provinceIndex = position;
		                    	areaCodeEnd = areaCodeBean.getProvinces().get(position).getCode();
		                    	String cityName=areaCodeBean.getProvinces().get(position).getName();
		                    	String cityArray[]=getCityArray(provinceIndex);
		                    	boolean flag=false;
		                    	if(cityArray!=null&&cityArray.length>0){
		                    		flag=true;
		                    		for(int i=0;i<cityArray.length;i++){
		                        		if(cityArray[i].equals("市辖区")||cityArray[i].equals("县")){
		                        			flag=false;
		                        			break;
		                        		}
		                        	}
		                    	}
		                    	if(flag){
		                    		// Cleared for the same reason as areaCodeStart in the start
		                    		// picker.
		                    		areaCodeEnd = "";
		                    		popupWindow = Utility.showMenuAuto(AddLineActivity.this, add_end_lay, 0, 0,
		            		                Utility.dip2px(AddLineActivity.this, 57f), new MenuItemAdapter(AddLineActivity.this,getCityArray(provinceIndex)), new AdapterView.OnItemClickListener() {
		            		                    @Override
		            		                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		            		                    	popupWindow.dismiss();
		            		                    	areaCodeEnd = areaCodeBean.getProvinces().get(provinceIndex).getCities().get(position).getCode();
		            		                    	String cityName=areaCodeBean.getProvinces().get(provinceIndex).getCities().get(position).getName();
		            		                    	add_end_tv.setText(cityName);
		            		                    }
		            		                });
		                    	}else{
		                    		add_end_tv.setText(cityName);
		                    	}
		                    }
		                });  
	        } 
		} else if (vid == R.id.add_city) {
			// Both codes must be non-null and non-empty, so a province still waiting on its city
			// step counts as unset.
			if (areaCodeStart==null||"".equals(areaCodeStart) || areaCodeEnd==null||"".equals(areaCodeEnd)) {
				toast("请选择城市");
				return;
			} else {
				addAddress(); // 添加关注
			}
		}
	}

	/**
	 * Checks addressList in both directions first, then sends districtA and districtB as a JSON
	 * POST; success resets the pickers and reloads the list.
	 */
	private void addAddress() {
		try {
			if (addressList != null && addressList.size() > 0) {
				boolean flag=true;
				for (int i = 0; i < addressList.size(); i++) {
					// Prefixing with "" turns each stored district into a string (null becomes
					// "null") so it can be compared with the selected code. A stored route from X
					// to Y blocks both X→Y and Y→X.
					if ((""+addressList.get(i).getDistrictA()).equals(areaCodeStart)&& (""+addressList.get(i).getDistrictB()).equals(areaCodeEnd)) {
						toast("不能重复添加路线");
						flag = false;
						break;
					}else if((""+addressList.get(i).getDistrictA()).equals(areaCodeEnd)
							      &&(""+addressList.get(i).getDistrictB()).equals(areaCodeStart)){
						toast("不能重复添加路线");
						flag = false;
						break;
						}
				}
				if (!flag) {
					return;
				}
			}
			RequestBean request = new RequestBean();
			LinkedHashMap<String, Object> parames = new LinkedHashMap<String, Object>();
			parames.put("districtA", areaCodeStart);
			parames.put("districtB", areaCodeEnd);
			request.setRequestDataMap(parames);
			request.setContext(this);
			request.setRequestUrl("route");
			request.setNeedEncrypting(false);
			request.setHttpType(ElementComParams.HTTP_TYPE_POST_JSON);
			serverDataManager.getDataFromServer(request,new DataCallback<BaseParserBean>() {
			@Override
			public void processData(int statusCode, BaseParserBean result,String errorMsg) {
					try {
						if (statusCode == 200) {
							toast("添加路线成功！");
							// Clearing both codes and restoring the prompt text means the next add
							// needs a fresh selection.
							areaCodeStart = "";
							areaCodeEnd = "";
							add_start_tv.setText("请选择出发地");
							add_end_tv.setText("请选择目的地");
							// Reloads with inSilence false so addressList includes the new route
							// for the next duplicate check.
							getAddress(false);
						} else if (!Utility.judgeStatusCode(AddLineActivity.this, statusCode, errorMsg)) {
							// Shown only when Utility.judgeStatusCode returns false for this
							// status.
							toast("添加路线失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the saved routes with a GET on "route" and rebuilds addressList from the returned
	 * JSON array; inSilence is passed to the server manager unchanged.
	 */
	private void getAddress(boolean inSilence){
		try {
			RequestBean requestBean = new RequestBean();
			requestBean.setContext(this);
			requestBean.setRequestUrl("route");
			requestBean.setNeedEncrypting(false);
			requestBean.setNeedSetCookie(true);
			requestBean.setHttpType(ElementComParams.HTTP_TYPE_GET_LINE);
			serverDataManager.getDataFromServerHttpGet(requestBean,
					new DataCallback<BaseParserBean>() {
						@Override
						public void processData(int statusCode, BaseParserBean result,String response) {
							try {
								if (statusCode == 200) {
									// A fresh list replaces the old one even when the body is
									// empty, so a blank response leaves no routes and triggers the
									// prompt to add one.
									addressList=new ArrayList<LineParserBean>();
									if(Utility.isNotNull(response)){
										JSONArray jsonArray=new JSONArray(response);
										LineParserBean bean = null;
										Gson gson = new Gson();
										Map<String, String> areaCodeNameMap=BaseApplication.getInstance().areaCodeNameMap;
										for(int i=0;i<jsonArray.length();i++){
											bean = gson.fromJson(jsonArray.getJSONObject(i).toString(),LineParserBean.class);
											// District codes are looked up as strings in the
											// application's code-to-name map; a code missing from
											// the map leaves the name null.
											bean.setCityAName(areaCodeNameMap.get(""+bean.getDistrictA()));
											bean.setCityBName(areaCodeNameMap.get(""+bean.getDistrictB()));
											addressList.add(bean);
										}
										// The raw JSON is saved under "SP_FOCUS_LINES" only when
										// the body is non-empty.
										Utility.saveStringToLightDB(AddLineActivity.this,"SP_FOCUS_LINES", response);
									}
									if(addressList.size()==0){
										toast("请添加路线");
									}else{
										adapter.notifyDataSetChanged();
									}
								} else if (!Utility.judgeStatusCode(
										AddLineActivity.this, statusCode, response)) {
									toast("获取路线失败");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, inSilence);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void back(){
		// Set on every back, whether or not a route was added.
		setResult(Activity.RESULT_OK);
		super.back();
	}
}

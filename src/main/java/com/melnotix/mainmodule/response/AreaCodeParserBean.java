/*
 * Models a province, city and area tree in which every level inherits a name and a code from
 * AreaParserBean, and only provinces and cities hold child lists.
 */
package com.melnotix.mainmodule.response;

import java.util.List;

/**
 * 城市编码解析数据
 */
public class AreaCodeParserBean {
	private List<ProvinceParserBean> provinces;

	public List<ProvinceParserBean> getProvinces() {
		return provinces;
	}

	public void setProvinces(List<ProvinceParserBean> provinces) {
		this.provinces = provinces;
	}

	/**
	 * This is a non-static inner class, so each instance needs an enclosing AreaCodeParserBean
	 * instance and cannot be made with a bare new from outside one.
	 */
	public class ProvinceParserBean extends AreaParserBean {
		private List<CityParserBean> cities;

		public List<CityParserBean> getCities() {
			return cities;
		}

		public void setCities(List<CityParserBean> cities) {
			this.cities = cities;
		}

		public class CityParserBean extends AreaParserBean {

			/**
			 * Leaf entries are plain AreaParserBean objects, which carry only a name and a code
			 * and hold no children.
			 */
			private List<AreaParserBean> areas;

			public List<AreaParserBean> getAreas() {
				return areas;
			}

			public void setAreas(List<AreaParserBean> areas) {
				this.areas = areas;
			}

		}

	}

	public class AreaParserBean {
		private String name;
		private String code;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

	}
}

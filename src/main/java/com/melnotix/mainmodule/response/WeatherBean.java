/*
 * Holds a weather reply nested three levels deep: the top object holds one info part, that part
 * holds a list of daily entries, and each entry holds day and night codes and temperatures as
 * strings.
 */
package com.melnotix.mainmodule.response;

import java.util.List;

/**
 * 天气接口返回
 */
public class WeatherBean {
	/**
	 * Null until set, so reaching a day entry needs null checks on this field and on the list
	 * inside it.
	 */
	private WeatherInfo f;

	public WeatherInfo getF() {
		return f;
	}

	public void setF(WeatherInfo f) {
		this.f = f;
	}

	public static class WeatherInfo {
		/**
		 * 第一项为今天
		 */
		private List<Weather> f1;

		public List<Weather> getF1() {
			return f1;
		}

		public void setF1(List<Weather> f1) {
			this.f1 = f1;
		}

		/**
		 * Temperatures are strings, so they must be parsed before any arithmetic.
		 */
		public static class Weather {
			/**
			 * 白天天气代码
			 */
			private String fa;
			/**
			 * 夜间天气代码
			 */
			private String fb;
			/**
			 * 白天温度
			 */
			private String fc;
			/**
			 * 夜间温度
			 */
			private String fd;

			public String getFa() {
				return fa;
			}

			public void setFa(String fa) {
				this.fa = fa;
			}

			public String getFb() {
				return fb;
			}

			public void setFb(String fb) {
				this.fb = fb;
			}

			public String getFc() {
				return fc;
			}

			public void setFc(String fc) {
				this.fc = fc;
			}

			public String getFd() {
				return fd;
			}

			public void setFd(String fd) {
				this.fd = fd;
			}
		}
	}
}

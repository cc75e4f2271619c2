/*
 * Bundles one VehicleParserBean with a list of CertificateAttachment entries and a source string;
 * each reads null until set, and the setter stores the list reference it receives.
 */
package com.melnotix.mainmodule.response;

import java.util.List;

public class VehicleCertificationBean {
	private VehicleParserBean vehicle;
	private List<CertificateAttachment> certificates;
	private String source;

	public VehicleParserBean getVehicle() {
		return vehicle;
	}

	public void setVehicle(VehicleParserBean vehicle) {
		this.vehicle = vehicle;
	}

	public List<CertificateAttachment> getCertificates() {
		return certificates;
	}

	public void setCertificates(List<CertificateAttachment> certificates) {
		this.certificates = certificates;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

}

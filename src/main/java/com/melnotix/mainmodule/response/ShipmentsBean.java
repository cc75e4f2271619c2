/*
 * Holds one cargo line with its name, a double weight and an int amount; the numbers read as 0
 * when unset, and nothing checks that they are positive.
 */
package com.melnotix.mainmodule.response;

/**
 * 运单中的一项货物
 */
public class ShipmentsBean {
	private String cargoName;
	private double weight;
	private int amount;

	public String getCargoName() {
		return cargoName;
	}

	public void setCargoName(String cargoName) {
		this.cargoName = cargoName;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}
}

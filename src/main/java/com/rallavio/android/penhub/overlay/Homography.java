/*
 * Maps points from one quadrilateral onto another with a projective transform fitted to four
 * corner pairs. The constructor reads both quads through their named corner accessors, pairing
 * top-left with top-left and so on. It logs both sets at debug level and solves the coefficients
 * in closed form into a 3x3 matrix whose last entry is fixed at 1. project then applies that
 * matrix to any point.
 */
package com.rallavio.android.penhub.overlay;

import android.util.Log;

public final class Homography 
{	
	/**
	 * Row-major 3x3 matrix: u = (m0 x + m1 y + m2)/(m6 x + m7 y + m8), and v the same with m3, m4,
	 * m5.
	 */
	private double[] matrix = new double[9];
	
	public Homography(Quad original, Quad transformed) 
	{
		super();		
		
		double x1 = original.topLeft().x;
		double y1 = original.topLeft().y;
		double x2 = original.topRight().x;
		double y2 = original.topRight().y;
		double x3 = original.bottomLeft().x;
		double y3 = original.bottomLeft().y;
		double x4 = original.bottomRight().x;
		double y4 = original.bottomRight().y;		
		double u1 = transformed.topLeft().x;
		double v1 = transformed.topLeft().y;
		double u2 = transformed.topRight().x;
		double v2 = transformed.topRight().y;
		double u3 = transformed.bottomLeft().x;
		double v3 = transformed.bottomLeft().y;
		double u4 = transformed.bottomRight().x;
		double v4 = transformed.bottomRight().y;		
		
		Log.d("TEST", "[601_CAL] Anoto1 " + x1 + " " + y1 + " " + x2 + " " + y2 + " " + x3 + " " + y3 + " " + x4 + " " + y4);
		Log.d("TEST", "[601_CAL] View1  " + u1 + " " + v1 + " " + u2 + " " + v2 + " " + u3 + " " + v3 + " " + u4 + " " + v4);
		
		// Solve the eight homography coefficients from the four point correspondences
		double cross12 = x1*y2-y1*x2;
		// Corner 1's equations are cross-multiplied against those of corners 2, 3 and 4 by their x
		// values so m0 and m3 drop out, leaving u12 = cross12*m1 + dx12*m2 + ux12*m6 + uy12*m7,
		// with the same pattern for v and for corners 3 and 4.
		double dx12 = x1-x2;
		double ux12 = x1*u1*x2-x1*x2*u2;
		double uy12 = y1*u1*x2-x1*y2*u2;
		double u12 = u2*x1-u1*x2;
		double vx12 = x1*v1*x2-x1*x2*v2;
		double vy12 = y1*v1*x2-y2*x1*v2;
		double v12 = v2*x1-x2*v1;
		double cross13 = x1*y3-y1*x3;
		double dx13 = x1-x3;
		double ux13 = x1*u1*x3-x1*x3*u3;
		double uy13 = y1*u1*x3-x1*y3*u3;
		double u13 = u3*x1-u1*x3;
		double vx13 = x1*v1*x3-x1*x3*v3;
		double vy13 = y1*v1*x3-y3*x1*v3;
		double v13 = v3*x1-x3*v1;
		double cross14 = x1*y4-y1*x4;
		double dx14 = x1-x4;
		double ux14 = x1*u1*x4-x1*x4*u4;
		double uy14 = y1*u1*x4-x1*y4*u4;
		double u14 = u4*x1-u1*x4;
		double vx14 = x1*v1*x4-x1*x4*v4;
		
		// m7 is found first by eliminating further until only it remains; a zero denominator makes
		// this and every later coefficient infinite or NaN.
		double h7 = ((((v4*x1-x4*v1)*cross12-v12*cross14)*(cross12*dx13-dx12*cross13)
				-(cross12*v13-v12*cross13)*(cross12*dx14-dx12*cross14))*((cross12*dx13-dx12*cross13)
				*(cross12*ux14-ux12*cross14)-(cross12*ux13-ux12*cross13)*(cross12*dx14-dx12*cross14))-((cross12*dx13-dx12*cross13)
				*(cross12*u14-u12*cross14)-(cross12*u13-u12*cross13)*(cross12*dx14-dx12*cross14))*((cross12*dx13-dx12*cross13)
				*(cross12*vx14-vx12*cross14)-(cross12*vx13-vx12*cross13)*(cross12*dx14-dx12*cross14)))/((((y1*v1*x4
				-y4*x1*v4)*cross12-vy12*cross14)*(cross12*dx13-dx12*cross13)
				-(cross12*vy13-vy12*cross13)*(cross12*dx14-dx12*cross14))*((cross12*dx13-dx12*cross13)
				*(cross12*ux14-ux12*cross14)-(cross12*ux13-ux12*cross13)*(cross12*dx14-dx12*cross14))-((cross12*dx13-dx12*cross13)
				*(cross12*uy14-uy12*cross14)-(cross12*uy13-uy12*cross13)*(cross12*dx14-dx12*cross14))*((vx14*cross12-vx12*cross14)
				*(cross12*dx13-dx12*cross13)-(cross12*vx13-vx12*cross13)*(cross12*dx14-dx12*cross14)));
		// m6 follows by substituting m7 into the reduced u equations of corners 3 and 4.
		double h6 = ((cross12*dx13-dx12*cross13)*(u14*cross12-u12*cross14)
				-(cross12*u13-u12*cross13)*(cross12*dx14-dx12*cross14)-((cross12*dx13-dx12*cross13)*(cross12*uy14-uy12*cross14)
				-(cross12*uy13-uy12*cross13)*(cross12*dx14-dx12*cross14))*h7)/((cross12*dx13-dx12*cross13)
				*(cross12*ux14-ux12*cross14)-(dx14*cross12-cross14*dx12)*(cross12*ux13-ux12*cross13));
		// Back-substitution continues: m5 from the v equations of corners 2 and 3, then m4 from
		// corner 2 alone, dividing by cross12, which must be non-zero.
		double h5 = (v13*cross12-v12*cross13-(cross12*vx13-vx12*cross13)*h6-(vy13*cross12-vy12*cross13)*h7)
				/(cross12*dx13-dx12*cross13);
		double h4 = (v12-dx12*h5-vx12*h6-vy12*h7)/cross12;
		// m2 and then m1 come the same way from the u equations.
		double h2 = (cross12*u13-u12*cross13-(cross12*ux13-ux12*cross13)*h6-(cross12*uy13-uy12*cross13)*h7)
				/(cross12*dx13-cross13*dx12);
		double h1 = (u12-dx12*h2-ux12*h6-uy12*h7)/cross12;
		// Corner 1's own equation gives m0; each '- -' is an addition, and x1 must be non-zero or
		// the division yields infinity or NaN.
		matrix[0] = (u1-y1*h1-h2- -x1*u1*h6- -y1*u1*h7)/x1;
		matrix[1] = h1;
		matrix[2] = h2;
		matrix[3] = (v1-y1*h4-h5- -x1*v1*h6- -y1*v1*h7)/x1;
		matrix[4] = h4;
		matrix[5] = h5;
		matrix[6] = h6;
		matrix[7] = h7;
		// Fixing the last entry at 1 sets the scale, leaving eight unknowns for the eight corner
		// equations.
		matrix[8] = 1.0;
	}
	
	public final Point2D project(double x, double y)
	{
		// Both coordinates share the denominator m6 x + m7 y + 1; with m6 = m7 = 0 the map is
		// affine, e.g. m0 = m4 = 2 and every other entry but m8 at 0 sends (10, 20) to (20, 40).
		double u = (matrix[0]*x + matrix[1]*y + matrix[2])/(matrix[6]*x + matrix[7]*y + matrix[8]);
		double v = (matrix[3]*x + matrix[4]*y + matrix[5])/(matrix[6]*x + matrix[7]*y + matrix[8]);		
		return new Point2D(u,v);
	}
}
